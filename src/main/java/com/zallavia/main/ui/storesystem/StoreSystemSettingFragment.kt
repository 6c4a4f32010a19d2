/*
 * Presents a two-column grid of application entries from StoreSystemVm and opens a screen for each
 * tapped entry by its numeric id. Most ids route through RouteMrg, while ids 9 and 10 start
 * activities directly. Pressing the left title button asks for confirmation, then posts a logout
 * event on EventBus and finishes.
 */
package com.zallavia.main.ui.storesystem

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

class StoreSystemSettingFragment : AppVmFragment<StoreSystemVm>() {

    companion object {
        fun newInstance(): StoreSystemSettingFragment {
            return StoreSystemSettingFragment()
        }
    }

    /**
     * lazy caches its first result, so reading this before the fragment's view exists stores null
     * permanently.
     */
    val rvList: RecyclerView? by lazy {
        view?.findViewById(R.id.rv_applications)
    }

    val mAdapter = StoreSystemSettingAdapter();

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_setting
    }

    override fun initView() {
        rvList?.adapter = mAdapter
        rvList?.layoutManager = GridLayoutManager(context, 2);
        // The adapter receives the view model's list once, at view creation; initData does not
        // refresh it.
        mAdapter.setNewInstance(mCurrentVM.getApplicationItems())

        initListener()
    }

    private fun initListener() {
        mAdapter.setOnItemClickListener { _, _, position ->
            val itemData = mAdapter.getItem(position)
            // An id with no branch does nothing. For example, tapping an entry with id 9 opens
            // StoreSystemAlarmActivity with History set to true.
            when (itemData.id) {
                2 -> {
                    RouteMrg.toDeviceUpgradeTypeKC541()
                }

                5 -> {
                    RouteMrg.toPlanningCurve()
                }

                16 -> {
                    RouteMrg.toWifiSetting()
                }

                //设备地址配置
                13 -> {
                    RouteMrg.toDeviceAddressConfiguration()
                }

                //Mqtt配置
                14 -> {
                    RouteMrg.toMQTTSetting()
                }

                15 -> {
                    RouteMrg.toPlatformConfig()
                }

                12 -> {// 系统模式
                    RouteMrg.toSystemModeKC541()
                }

                7 -> {// 功率控制
                    RouteMrg.toPowerControl()
                }

                8 -> { // 充放电记录
                    RouteMrg.toChargeDischargeRecord()
                }

                9 -> {  // 查看历史故障
                    var intent = Intent(context, StoreSystemAlarmActivity::class.java)
                    intent.putExtra("History", true)
                    startActivity(intent)
                }
                17 -> {
                    RouteMrg.toNetworkSetting()
                }
                10 -> {
                    // Id 10 opens the system setting activity directly, with no extras.
                    startActivity(Intent(context, StoreSystemSystemSettingActivity::class.java))
                }
                11 -> {
                    RouteMrg.toEngineeringConfig()
                }
                18 -> {
                    RouteMrg.toChangeWifiPassword()
                }
            }
        }
    }

    override fun initData() {

    }

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        // Title and message come from string resources, with a question mark appended to the
        // message.
        MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.确认退出) + "?")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // The event is posted before finish, so it goes out even though the
                        // fragment is being closed.
                        exitLoginKC541()
                        finish()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        // Cancel keeps the interface's default behaviour.
                        super<MessageDialog.OnListener>.onCancel(dialog)
                    }
                })
                .show()
    }

    /**
     * The outer event carries the current model from ModelUtil and wraps a second event holding
     * "login_exit". Subscribers to ServiceEventBean on the default bus receive it.
     */
    private fun exitLoginKC541() {
        // 通知service断开连接
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(),
                ServiceEventBean("login_exit")
            )
        )
    }
}
