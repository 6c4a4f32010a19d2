/*
 * Hosts the local main screen: a bottom tab bar whose tabs, and the matching fragments, are chosen
 * at start-up from the view model's flags and the login role. tabList and fragments are filled in
 * the same order, so a tab's position is also the index of its fragment. switchPages relies on
 * this when it hides, shows or adds fragments in rl_container. Device events go to the view model
 * first and then to every fragment, and an alarm LiveData updates the alarm tab's flag. Back
 * presses open a reused exit dialog that logs out, closes the activity and may route straight back
 * to the security login.
 */
package com.zallavia.local.ui.main

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.base.util.loopdata.TemporaryLoopDataUtil
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.login.module.LocalMainVm
import com.zallavia.local.ui.main.fragment.alarm.AlarmFragment
import com.zallavia.local.ui.main.fragment.history.HistoryFragment
import com.zallavia.local.ui.main.fragment.monitor.MonitorFragment
import com.zallavia.local.ui.main.fragment.more.MoreFragment
import com.zallavia.local.ui.main.fragment.setting.SettingFragment
import com.zallavia.local.ui.main.kc541.adapter.TabBottomAdapter
import com.zallavia.local.ui.main.kc541.bean.TabBean
import com.zallavia.local.ui.main.kc541.bean.TabType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecuritySessionUtil
import com.zallavia.local.util.wifi.WifiDeviceUtil
import okhttp3.Call
import java.lang.ref.SoftReference

@Route(path = RouteMrg.LOCAL_MAIN)
class LocalMainActivity
    : LocalVmActivity<LocalMainVm>() {

    val rlContainer: FrameLayout? by lazy { findViewById(R.id.rl_container) }
    val rvBottom: RecyclerView? by lazy { findViewById(R.id.rv_bottom) }
    // Index-aligned with the adapter's tab list; switchPages and the tab click handler both depend
    // on that alignment.
    val fragments = ArrayList<LocalVmFragment<*>>()
    // Position of the page last switched to; onStart reads it.
    var selectIndex = 0
    var adapter: TabBottomAdapter? = null
    // Overridden without calling super, so nothing is written to outState.
    override fun onSaveInstanceState(outState: Bundle) {

    }


    override fun getLayoutId(): Int = R.layout.activity_local_main

    override fun initView() {
        titleBar?.leftView?.visibility = View.GONE
        //初始化下方的切换
        initIndicator()
    }

    // Logged-in security accounts always qualify for the application tab; otherwise only non-user
    // roles do. showMore must still be true at the call site.
    private fun showApplicationMenu() = when {
        SecurityAccountState.isLogin() -> true
        else -> !RoleUtil.isUser()
    }

    private fun initIndicator() {
        val tabList = mutableListOf<TabBean>()
        if (mCurrentVM.showMonitor()) {
            tabList.add(
                TabBean(
                    TabType.MENU_MONITOR,
                    getString(R.string.菜单_监控),
                    R.drawable.icon_tyq_control_s,
                    R.drawable.icon_tyq_control_n
                )
            )
            fragments.add(MonitorFragment.newInstance())
        }
        if (mCurrentVM.showAlarm()) {
            tabList.add(
                TabBean(
                    TabType.MENU_ALARM,
                    getString(R.string.菜单_告警),
                    R.drawable.icon_tyq_alarm_s,
                    R.drawable.icon_tyq_alarm_n
                )
            )
            // Passes true only when no tab was added before it; for example, with monitor hidden,
            // the alarm fragment becomes the first page.
            fragments.add(AlarmFragment.newInstance(fragments.isEmpty()))
        }
        if (mCurrentVM.showSetting()) {
            tabList.add(
                TabBean(
                    TabType.MENU_SETTING,
                    getString(R.string.菜单_设置),
                    R.drawable.icon_tyq_set_s,
                    R.drawable.icon_tyq_set_n
                )
            )
            fragments.add(SettingFragment.newInstance())
        }

        //历点不区分角色
        if (mCurrentVM.containHistoryPoint()) {
            tabList.add(
                TabBean(
                    TabType.MENU_HISTORY,
                    getString(R.string.菜单_历史),
                    R.drawable.icon_tyq_history_s,
                    R.drawable.icon_tyq_history_n
                )
            )

            fragments.add(HistoryFragment.newInstance())
        }

        if (showApplicationMenu()) {
            if (mCurrentVM.showMore()) {
                tabList.add(
                    TabBean(
                        TabType.MENU_APPLICATION,
                        getString(R.string.应用_应用),
                        R.drawable.icon_tyq_apply_s,
                        R.drawable.icon_tyq_apply_n
                    )
                )
                fragments.add(MoreFragment.newInstance())
            }
        }
        adapter = TabBottomAdapter()
        adapter?.apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Each tab tap refreshes the security session before the page switches.
                    SecuritySessionUtil.refresh()
                    this@LocalMainActivity.adapter?.selectTab =
                        this@LocalMainActivity.adapter?.getItem(position)
                    this@LocalMainActivity.adapter?.notifyDataSetChanged()
                    switchPages(position)
                }
            })
        }
        // With no tabs, nothing is selected and switchPages is not called, since it would index an
        // empty list.
        if (tabList.isNotEmpty()) {
            //设置选项
            adapter?.selectTab = tabList[0]
            //选择第一个页面
            switchPages(0)
        }

        // One grid column per tab, so the tabs share the bar's width; for example, four tabs give
        // four columns.
        val layoutManager: GridLayoutManager = GridLayoutManager(mContext, tabList.size)
        rvBottom?.layoutManager = layoutManager
        rvBottom?.adapter = adapter
        adapter?.setNewInstance(tabList)
    }


    override fun initData() {
        // Writes hasAlarm into the alarm tab's select flag and redraws only that row;
        // return@observe stops after the first alarm tab is found.
        mCurrentVM.hasAlarm.observe(this) { hasAlarm ->
            adapter?.let {
                it.data?.forEachIndexed { index, item ->
                    if (item.type == TabType.MENU_ALARM) {
                        item.select = hasAlarm
                        this@LocalMainActivity.adapter?.notifyItemChanged(index)
                        return@observe
                    }
                }
            }
        }
    }

    //切换首页内容
    private fun switchPages(index: Int) {
        selectIndex = index

        val transaction = supportFragmentManager.beginTransaction()
        val fragmentsLen = fragments.size
        //隐藏fragment
        for (i in 0 until fragmentsLen) {
            if (i != index) {
                val fragment = fragments[i]
                if (fragment.isAdded) {
                    transaction.hide(fragment)
                }
            }
        }

        val fragment = fragments[index]
        // A fragment is added the first time its tab is shown and only shown afterwards, so its
        // view persists across tab switches.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.rl_container, fragment)
        }
        // Monitor and Setting pages refresh their header on every switch, including the first add.
        if (fragment is MonitorFragment) {
            fragment.refreshHeadInfo()
        }
        if (fragment is SettingFragment) {
            fragment.refreshHeadInfo()
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws when the transaction
        // happens after the activity's state was saved.
        transaction.commitAllowingStateLoss()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        mCurrentVM.dealPointInfo(event)
        // Every fragment gets the event, whether hidden or not yet added, after the view model has
        // handled it.
        fragments.forEach {
            it.dealLocalInfo(event)
        }
    }


    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-up of BACK is consumed here; other keys and actions go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    var exitDialog: BaseDialog? = null
    private fun showExitDialog() {
        // Built once and reused, so repeated back presses show the same dialog instead of stacking
        // new ones.
        if (exitDialog == null) exitDialog =
            MessageDialog.Builder(mContext)
                .setTitle(R.string.公共_温馨提示)
                .setMessage(getString(R.string.确认退出) + "?")
                .setConfirm(R.string.弹窗_确定)
                .setCancel(R.string.弹窗_取消)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        //退出系统
                        val reLogin = if (SecurityAccountState.isLogin()
                            && stillConnectedEnteredWifi()
                            && DeviceUtil.inverterDevice != null
                        ) 1 else 0
                        SecuritySessionUtil.sendLogout()
                        exitLogin()
                        finish()
                        // Also finishes any other LocalMainActivity instance still on the stack.
                        ActivityUtils.finishActivity(LocalMainActivity::class.java)
                        if (reLogin == 1) {
                            RouteMrg.toLocalSecurityLogin(DeviceUtil.inverterDevice!!)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }
                }).create()

        exitDialog?.show()
    }

    private fun stillConnectedEnteredWifi(): Boolean {
        // Returns false when no Wi-Fi name was recorded; otherwise compares it with the current
        // network name.
        val wifiName = DeviceUtil.wifiName ?: return false
        return wifiName == WifiDeviceUtil.getWifiName(this)
    }

    // Only when the first page is selected is it registered as the loop-data listener, held
    // through a SoftReference; the size check guards against an empty fragment list.
    override fun onStart(call: Call) {
        super.onStart(call)
        if (fragments.size > selectIndex) {
            if (selectIndex == 0) {
                //第一页
                TemporaryLoopDataUtil.setLoopDataListener(SoftReference(fragments[selectIndex]))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the view model's queue each time the screen returns to the foreground.
        mCurrentVM.startQueue()
    }

    override fun onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached, then a
        // logout is sent if the session utility finds one is needed.
        exitDialog?.dismiss()
        SecuritySessionUtil.sendLogoutIfNeeded()
        super.onDestroy()
    }
}
