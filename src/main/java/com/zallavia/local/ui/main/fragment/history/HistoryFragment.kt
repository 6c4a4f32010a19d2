/*
 * Shows the local history menu and opens the matching history or log screen for the entry the user
 * taps. initView wires each entry either to a direct route or to mCurrentVM.dealType, and initData
 * decides visibility from the point types the view model reports and from the current role and
 * login. Record-type taps come back through the view model's action stream as a screen/no-screen
 * choice, a ready LocalRecordBean, or a security-log route. Entry visibility is set only in
 * initData, so it reflects the login and role state at that moment.
 */
package com.zallavia.local.ui.main.fragment.history

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.ui.main.fragment.history.bean.ScreenType
import com.zallavia.local.ui.main.fragment.history.module.HistoryAction
import com.zallavia.local.ui.main.fragment.history.module.HistoryVm
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityRole
import com.zallavia.main.util.ClickUtil

class HistoryFragment : LocalVmFragment<HistoryVm>() {

    /**
     * Each view is resolved from mView on first access and then cached by lazy; if first read
     * before mView exists, the cached value stays null for the life of the fragment.
     */
    val llElectricInfo: LinearLayout? by lazy {
        mView?.findViewById(R.id.llElectricInfo)
    }
    val vSelfDischargeCurve: View? by lazy {
        mView?.findViewById(R.id.v_self_discharge_curve)
    }
    val llSelfDischargeCurve: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_self_discharge_curve)
    }
    val llOnOffGrid: LinearLayout? by lazy {
        mView?.findViewById(R.id.llOnOffGrid)
    }
    val llOnOffGridLine: View? by lazy {
        mView?.findViewById(R.id.llOnOffGridLine)
    }
    val llFaultHistory: LinearLayout? by lazy {
        mView?.findViewById(R.id.llFaultHistory)
    }
    val llFaultHistoryLine: View? by lazy {
        mView?.findViewById(R.id.llFaultHistoryLine)
    }
    val llUserLog: LinearLayout? by lazy {
        mView?.findViewById(R.id.llUserLog)
    }
    val llUserLogLine: View? by lazy {
        mView?.findViewById(R.id.llUserLogLine)
    }
    val llPowerDispatchLog: LinearLayout? by lazy {
        mView?.findViewById(R.id.llPowerDispatchLog)
    }

    val llAuditLog: LinearLayout? by lazy {
        mView?.findViewById(R.id.llAuditLog)
    }
    val llAuditLogLine: View? by lazy {
        mView?.findViewById(R.id.llAuditLogLine)
    }
    companion object {
        /**
         * Takes no arguments, so nothing about which entries show is passed in; it all comes from
         * the view model and account state.
         */
        fun newInstance() = HistoryFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_history
    }

    override fun initView() {
        // Pushes the title below the status bar by adding the status bar height to its top margin.
        mView?.findViewById<TextView>(R.id.tvTitle)?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        // Some entries use findViewById and others the lazy properties; both point at the same
        // view ids.
        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.llElectricInfo)) {
            RouteMrg.toElectricInfo()
        }

        ClickUtil.applySingleDebouncing(llSelfDischargeCurve) {
            RouteMrg.toSelfDischargeCurve()
        }

        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.llOnOffGrid)) {
            // The tap does not navigate itself; the result of dealType arrives later through the
            // action observer registered in initData.
            mCurrentVM.dealType(LocalRecordType.GRIDTYPE)
        }

        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.llFaultHistory)) {
            mCurrentVM.dealType(LocalRecordType.ALARMTYPE)
        }

        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.llUserLog)) {
            mCurrentVM.dealType(LocalRecordType.USERLOGERTYPE)
        }

        ClickUtil.applySingleDebouncing(findViewById<View>(R.id.llPowerDispatchLog)) {
            mCurrentVM.dealType(LocalRecordType.POWERTYPER)
        }

        ClickUtil.applySingleDebouncing(llAuditLog) {
            RouteMrg.toLocalAuditLog()
        }
    }

    override fun initData() {
        // These branches only ever set GONE, so entries they do not hide keep the visibility given
        // in the layout. vSelfDischargeCurve is hidden when either check fails.
        if (!mCurrentVM.hasElectricityType()) {
            llElectricInfo?.visibility = View.GONE
            vSelfDischargeCurve?.visibility = View.GONE
        }

        if (!mCurrentVM.containSelfDischargeCurve()) {
            vSelfDischargeCurve?.visibility = View.GONE
            llSelfDischargeCurve?.visibility = View.GONE
        }

        // An entry shows only when the view model has one of its two point types and the role is
        // not a plain user. For example, a logged-in security account with role USER hides on/off
        // grid history even when the point types exist.
        val showOnOffGrid =
            mCurrentVM.containHistoryType(PointType.GridLoger, PointType.GridLogerScreen) && isNonUserVisible()
        llOnOffGrid?.visibility = if (showOnOffGrid) View.VISIBLE else View.GONE
        llOnOffGridLine?.visibility = if (showOnOffGrid) View.VISIBLE else View.GONE

        val showFaultHistory =
            mCurrentVM.containHistoryType(PointType.AlarmLoger, PointType.AlarmLogerScreen) && isNonUserVisible()
        llFaultHistory?.visibility = if (showFaultHistory) View.VISIBLE else View.GONE
        llFaultHistoryLine?.visibility = if (showFaultHistory) View.VISIBLE else View.GONE

        // Unlike the other entries, the user log also shows whenever a security account is logged
        // in, whatever the point types or role.
        val showUserLog =
            (mCurrentVM.containHistoryType(PointType.UserLoger, PointType.UesrLogerScreen) && isNonUserVisible()) || SecurityAccountState.isLogin
        llUserLog?.visibility = if (showUserLog) View.VISIBLE else View.GONE
        llUserLogLine?.visibility = if (showUserLog) View.VISIBLE else View.GONE

        val showPowerDispatchLog =
            mCurrentVM.containHistoryType(PointType.PowerLoger, PointType.PowerLogerScreen) && isNonUserVisible()
        llPowerDispatchLog?.visibility = if (showPowerDispatchLog) View.VISIBLE else View.GONE

        // The audit log depends only on login, not on point types or role.
        val login = SecurityAccountState.isLogin
        llAuditLog?.visibility = if (login) View.VISIBLE else View.GONE
        // The separator above the audit log only shows when the power dispatch log entry is visible too
        llAuditLogLine?.visibility = if (login && showPowerDispatchLog) View.VISIBLE else View.GONE

        // Each case checks the payload type first and returns from the observer, dropping the
        // event if msg has another type.
        mCurrentVM.action.observe(this) {
            // Actions not listed here are ignored.
            when (it.action) {
                HistoryAction.SHOW_LCD_DIALOG -> {
                    if (it.msg !is LocalRecordType) return@observe
                    showLCDDialog(it.msg)
                }

                HistoryAction.ENTER_HISTORY -> {
                    if (it.msg !is LocalRecordBean) return@observe
                    enterLocalHistory(it.msg)
                }

                HistoryAction.ENTER_SECURITY_USER_LOG -> {
                    RouteMrg.toLocalSecurityUserLog()
                }

                HistoryAction.ENTER_SECURITY_POWER_SCHEDULE_LOG -> {
                    RouteMrg.toLocalPowerScheduleLog()
                }
            }
        }
    }

    private fun enterLocalHistory(bean: LocalRecordBean) {
        RouteMrg.toLocalHistory(bean)
    }

    /**
     * Which role is checked depends on login: the security account's role when logged in,
     * otherwise RoleUtil.
     */
    private fun isNonUserVisible(): Boolean {
        return if (SecurityAccountState.isLogin) {
            SecurityAccountState.role != SecurityRole.USER
        } else {
            !RoleUtil.isUser()
        }
    }

    private fun showLCDDialog(type: LocalRecordType) {
        // The order of these two strings must match the position check in onSelected: index 0 is
        // the screen version, any other index the no-screen version.
        val lcdTypeLists: MutableList<String> = ArrayList()
        lcdTypeLists.add(getString(R.string.历史记录_有屏版本))
        lcdTypeLists.add(getString(R.string.历史记录_无屏版本))
        MenuDialog.Builder(mContext).setGravity(Gravity.CENTER)
            .setList(lcdTypeLists)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    // Position 0 opens the screen variant; every other position, here only 1,
                    // opens the no-screen variant, each with the record type that raised the
                    // dialog.
                    if (position == 0) {
                        enterLocalHistory(LocalRecordBean(type, ScreenType.SCREENTYPE))
                    } else {
                        enterLocalHistory(LocalRecordBean(type, ScreenType.NOSCREENTYPE))
                    }
                }

                // Cancelling leaves the user on the menu with nothing opened.
                override fun onCancel(dialog: BaseDialog?) = Unit

            })
            .show()
    }


}
