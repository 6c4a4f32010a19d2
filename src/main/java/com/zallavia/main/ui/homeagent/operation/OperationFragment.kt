/*
 * Shows the agent's operations menu: a set of text tiles that each open one management screen.
 * Tiles are hidden when the local user lacks the matching privilege, and the order tile is also
 * hidden when order mode is set to hidden. On every resume it asks a HomeAgentActivity host to
 * check messages. It then sends the user to login if no user id is stored, and otherwise binds the
 * push alias for alarms.
 */
package com.zallavia.main.ui.homeagent.operation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.manager.ActivityManager
import com.igexin.sdk.PushManager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.homeagent.agentmanager.AgentManagerActivity
import com.zallavia.main.ui.homeagent.collectmanager.CollectManagerActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.HealthDiagnosisActivity
import com.zallavia.main.ui.homeagent.invertermanager.InverterManagerActivity
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.homeagent.ordermanager.OrderManagerActivity
import com.zallavia.main.ui.homeagent.stationmanager.StationManagerActivity
import com.zallavia.main.ui.homeagent.usermanager.UserManagerActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil

class OperationFragment : AppVmFragment<HomeAgentVm>() {

    companion object {

        /**
         * Arguments get an empty Bundle, so later reads of arguments find a non-null bundle with
         * no keys.
         */
        fun newInstance(): OperationFragment {
            val fragment = OperationFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * vStatue uses the base findViewById and is typed non-null, unlike the tile fields below.
     */
    val vStatue: View by lazy { findViewById(R.id.v_statue) }
    /**
     * Each tile lookup runs once, on first access. If mView is still null then, null is cached and
     * every later ?. call on that tile is skipped.
     */
    val tvAgentManager: TextView? by lazy { this.mView?.findViewById(R.id.tvAgentManager) }
    val tvUserManager: TextView? by lazy { this.mView?.findViewById(R.id.tvUserManager) }
    val tvStationManager: TextView? by lazy { this.mView?.findViewById(R.id.tvStationManager) }
    val tvInverterManager: TextView? by lazy { this.mView?.findViewById(R.id.tvInverterManager) }
    val tvCollectManager: TextView? by lazy { this.mView?.findViewById(R.id.tvCollectManager) }
    val tvWordOrderManager: TextView? by lazy { this.mView?.findViewById(R.id.tvWordOrderManager) }
    val tvHealthDiagnosis: TextView? by lazy { this.mView?.findViewById(R.id.tvHealthDiagnosis) }
    val tvCollectAuthorize: TextView? by lazy { this.mView?.findViewById(R.id.tvCollectAuthorize) }

    override fun onResume() {
        super.onResume()
        // 检查消息
        val mainActivity: AppActivity = attachActivity as AppActivity
        // Only a HomeAgentActivity host runs the message check; other AppActivity hosts skip it.
        if (mainActivity is HomeAgentActivity) {
            mainActivity.checkHasMessage()
        }

        // A missing user or user id ends every activity and opens login. The return keeps the
        // alias binding below from reading a user id that is absent.
        if ((LocalUserManager.getLoginUser() == null || LocalUserManager.getLoginUser().userId == null) && mContext != null) {
            ActivityManager.getInstance().finishAllActivities()
            startActivity(Intent(mContext, LoginActivity::class.java))
            return
        }
        // The alias joins a fixed prefix with the user id, e.g. user id 42 gives agent_alarm_42,
        // so pushes sent to that alias reach this device.
        PushManager.getInstance()
            .bindAlias(
                context,
                "agent_alarm_" + LocalUserManager.getLoginUser()
                    .userId
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_operations
    }

    override fun initView() {
        // initData also hides this tile when the orderManager privilege is missing, so the final
        // visibility depends on which of the two methods runs last.
        if (LocalUserManager.isHideOrderMode()) {
            tvWordOrderManager?.visibility = View.GONE
        } else {
            tvWordOrderManager?.visibility = View.VISIBLE
        }
        // Lets ImmersionBar fit vStatue to the status bar area.
        ImmersionBar.setStatusBarView(this, vStatue)
        // Each tile is bound to start exactly one management activity when clicked.
        ClickUtil.applySingleDebouncing(tvAgentManager) { startActivity(AgentManagerActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvUserManager) { startActivity(UserManagerActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvStationManager) { startActivity(StationManagerActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvInverterManager) { startActivity(InverterManagerActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvCollectManager) { startActivity(CollectManagerActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvWordOrderManager) { startActivity(OrderManagerActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvHealthDiagnosis) { startActivity(HealthDiagnosisActivity::class.java) }
        ClickUtil.applySingleDebouncing(tvCollectAuthorize) { startActivity(CollectAuthorizeActivity::class.java) }
    }

    override fun initData() {
        // 初始化权限
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.compoanyManager)) {
            tvAgentManager?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.userManager)) {
            tvUserManager?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.stationManager)) {
            tvStationManager?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.inverterManager)) {
            tvInverterManager?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.collectorManager)) {
            tvCollectManager?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.orderManager)) {
            tvWordOrderManager?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.health)) {//健康诊断
            tvHealthDiagnosis?.visibility = View.GONE
        }
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.collectAuthorize)) {//集采授权
            tvCollectAuthorize?.visibility = View.GONE
        }
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { action: HomeAgentAction ->
        })
    }
}
