/*
 * Hosts the main screen as a bottom tab bar over a container that swaps fragments. initIndicator
 * builds the tab list and the fragments list in lockstep, so tab position i always maps to
 * fragments[i]. switchPages relies on that mapping when it shows one fragment and hides the rest.
 * Local events arriving in dealLocalInfo go to the view model first and then to every fragment.
 * The view model's hasAlarm stream updates the alarm tab. The back key and onBackPressed both
 * route to a single reusable exit dialog, and confirming it logs out and finishes the activity.
 */
package com.zallavia.local.ui.main.kc541multi

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.login.module.KC541LocalMainVm
import com.zallavia.local.ui.main.fragment.alarm.AlarmFragment
import com.zallavia.local.ui.main.fragment.monitor.MonitorFragment
import com.zallavia.local.ui.main.fragment.setting.SettingFragment
import com.zallavia.local.ui.main.kc541.adapter.TabBottomAdapter
import com.zallavia.local.ui.main.kc541.bean.TabBean
import com.zallavia.local.ui.main.kc541.bean.TabType
import com.zallavia.local.ui.main.kc541.fragment.more.KC541MoreFragment
import com.zallavia.local.ui.main.kc541multi.fragment.KC541MultiDeviceListFragment

/**
 * 外层多柜的主界面
 */
@Route(path = RouteMrg.LOCAL_MAIN_KC541_MULTI)
class KC541MultiLocalMainActivity :
    LocalVmActivity<KC541LocalMainVm>() {

    /**
     * Both views are looked up lazily on first access and are nullable, so every use goes through
     * a safe call.
     */
    val rlContainer: FrameLayout? by lazy { findViewById(R.id.rl_container) }
    val rvBottom: RecyclerView? by lazy { findViewById(R.id.rv_bottom) }

    var adapter: TabBottomAdapter? = null

    /**
     * Must stay index-aligned with the tab list built in initIndicator. A tab added without its
     * fragment, or the reverse, would make clicks open the wrong page or index out of range.
     */
    val fragments: ArrayList<LocalVmFragment<*>> = ArrayList()

    var exitDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_main_kc541
    }

    /**
     * Hides the title bar's left view, then builds the tabs and their fragments.
     */
    override fun initView() {
        getTitleBar()?.getLeftView()?.visibility = View.GONE

        initIndicator()
    }

    /**
     * 初始化底部导航栏
     */
    private fun initIndicator() {
        // Each tab added below is immediately followed by its fragment, which keeps the two lists
        // aligned.
        val mList: ArrayList<TabBean> = ArrayList()
        mList.add(
            TabBean(
                TabType.MENU_MONITOR,
                getString(R.string.菜单_监控),
                R.drawable.icon_tyq_control_s,
                R.drawable.icon_tyq_control_n
            )
        )
        fragments.add(MonitorFragment.newInstance())

        // The alarm, settings and application tabs are each included only when the view model
        // allows them. Because of this, tab positions shift depending on which are present.
        if (mCurrentVM.containAlarmPoint()) {
            mList.add(
                TabBean(
                    TabType.MENU_ALARM,
                    getString(R.string.菜单_告警),
                    R.drawable.icon_tyq_alarm_s,
                    R.drawable.icon_tyq_alarm_n
                )
            )
            fragments.add(AlarmFragment.newInstance())
        }

        if (mCurrentVM.showSetting()) {
            mList.add(
                TabBean(
                    TabType.MENU_SETTING,
                    getString(R.string.菜单_设置),
                    R.drawable.icon_tyq_set_s,
                    R.drawable.icon_tyq_set_n
                )
            )
            fragments.add(SettingFragment.newInstance())
        }

        if (mCurrentVM.showMore()) {
            mList.add(
                TabBean(
                    TabType.MENU_APPLICATION,
                    getString(R.string.应用_应用),
                    R.drawable.icon_tyq_apply_s,
                    R.drawable.icon_tyq_apply_n
                )
            )
            fragments.add(KC541MoreFragment.newInstance())
        }

        // The device list tab is added unconditionally and always comes last.
        mList.add(
            TabBean(
                TabType.MENU_DEVICE_LIST,
                getString(R.string.本地登录_设备列表),
                R.drawable.icon_tyq_shblb_s,
                R.drawable.icon_tyq_shblb_n
            )
        )
        fragments.add(KC541MultiDeviceListFragment.newInstance())

        adapter = TabBottomAdapter()
        // Inside the anonymous listener, the parameter named adapter shadows the field, so the
        // field is reached through the activity's qualified this. The whole bar is redrawn so the
        // old and new selected tabs both update, and then the matching page is shown.
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                this@KC541MultiLocalMainActivity.adapter?.selectTab = this@KC541MultiLocalMainActivity.adapter?.getItem(position)
                this@KC541MultiLocalMainActivity.adapter?.notifyDataSetChanged()
                switchPages(position)
            }
        })

        // mList always holds at least the monitor and device list tabs, so the first tab is
        // preselected and its fragment is added right away.
        if (mList.isNotEmpty()) {
            adapter?.selectTab = mList[0]
            switchPages(0)
        }
        // One column per tab keeps every tab on a single row. For example, with all optional tabs
        // present there are 5 columns, and with none there are 2.
        var span = mList.size
        rvBottom?.layoutManager = GridLayoutManager(mContext, span)

        rvBottom?.adapter = adapter
        adapter?.setNewInstance(mList)

    }

    override fun initData() {
        // Finds the first alarm tab, copies the emitted value into its select field, and redraws
        // only that row. return@apply stops the search after the first match. When the alarm tab
        // is absent or the adapter is null, nothing changes.
        mCurrentVM.hasAlarm.observe(this, {
            val datas = adapter?.data
            datas?.apply {
                datas.forEachIndexed { index, node ->
                    if (node.type == TabType.MENU_ALARM) {
                        node.select = it
                        adapter?.notifyItemChanged(index)
                        return@apply
                    }
                }
            }
        })
    }

    /**
     * 底部Tab的切换
     * @param index
     */
    private fun switchPages(index: Int) {
        // Fragments are added to the container only the first time they are selected. After that
        // they are shown or hidden, which keeps their state between switches. index must be a
        // valid position in fragments.
        val trans = supportFragmentManager.beginTransaction()
        for (i in fragments.indices) {
            if (i != index && fragments[i].isAdded) {
                trans.hide(fragments[i])
            }
        }
        val fragment = fragments[index]
        if (fragment.isAdded) {
            trans.show(fragment)
        } else {
            trans.add(R.id.rl_container, fragment)
        }

        // The monitor and settings pages refresh their header every time they are switched to, not
        // just when first added.
        if (fragment is MonitorFragment) {
            fragment.refreshHeadInfo()
        }

        if (fragment is SettingFragment) {
            fragment.refreshHeadInfo()
        }

        // Committing allowing state loss avoids an exception when a tab switch happens after state
        // would normally be saved. onSaveInstanceState below keeps no fragment state anyway.
        trans.commitAllowingStateLoss()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Every fragment receives the event, including ones never added to the container.
        mCurrentVM.dealPointInfo(event)

        fragments.forEach {
            it.dealLocalInfo(event)
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Only the ACTION_UP form of the back key is consumed here. Any other key or action falls
     * through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                event?.apply {
                    if (action == KeyEvent.ACTION_UP) {
                        showExitDialog()
                        return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showExitDialog() {
        // The dialog is built once and reused on later back presses. It cannot be dismissed by
        // touching outside or by cancelling, so the user has to pick a button.
        if (exitDialog == null) {
            exitDialog = MessageDialog.Builder(mContext)
                // 标题可以不用填写
                .setTitle(R.string.公共_温馨提示)
                // 内容必须要填写
                .setMessage(getString(R.string.确认退出) + "?")
                // 确定按钮文本
                .setConfirm(R.string.弹窗_确定)
                .setCancel(R.string.弹窗_取消)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    // Logs out before finishing, so leaving through this dialog also ends the
                    // local login.
                    override fun onConfirm(dialog: BaseDialog?) {
                        exitLogin()
                        finish()
                    }

                    // Cancelling adds no behaviour here, so the activity stays open.
                    override fun onCancel(dialog: BaseDialog?) {

                    }
                })
                .create()
        }

        exitDialog?.show()
    }

    override fun onResume() {
        super.onResume()
        // The view model's queue is started again on every resume. The alarm fragment, if present,
        // reloads its alarms each time the activity returns to the foreground.
        mCurrentVM.startQueue()

        fragments.forEachIndexed { index, fragment ->
            if (fragment is AlarmFragment) {
                fragment.refreshAlarm()
            }
        }
    }

    /**
     * super is not called, so the Bundle receives no view or fragment state at all.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // State is deliberately not saved so fragments are not restored over new ones
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from staying attached to the
        // finishing activity.
        exitDialog?.dismiss()

        super.onDestroy()
    }
}
