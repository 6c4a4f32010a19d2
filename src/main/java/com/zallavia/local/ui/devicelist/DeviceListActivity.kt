/*
 * Lists local devices in a pull-to-refresh list backed by DeviceListVm, and reacts to that view
 * model's LiveData. initView wires the adapter and the refresh listener, then initData registers
 * the observers before starting an automatic refresh, so the first device list and action events
 * already have a receiver. Row taps either show a warning tip or ask the view model to check the
 * device. Action events drive waiting dialogs, toasts and a protocol dialog whose confirm button
 * logs out and opens the protocol update screen.
 */
package com.zallavia.local.ui.devicelist

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.changewifi.module.DeviceListVm
import com.zallavia.local.ui.devicelist.adapter.DeviceListAdapter
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.protocolmanager.ProtocolUpdateActivity
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@Route(path = RouteMrg.DEVICE_LIST)
class DeviceListActivity : LocalVmActivity<DeviceListVm>() {

    /**
     * Set in initView and used by the observers in initData, so initView must run first.
     */
    lateinit var adapter: DeviceListAdapter
    val vEmpty: View? by lazy { findViewById(R.id.vEmpty) }
    val recycleView: RecyclerView? by lazy { findViewById(R.id.recycleView) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_device_list
    }

    override fun initView() {
        getStatusBarConfig().statusBarDarkFont(false).init()
        adapter = DeviceListAdapter(this)
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                val item: LocalDeviceBean.LocalDeviceItem? = adapter.getItem(position)
                // A null item, or one whose legal flag is true, only shows a tip and returns; only
                // an item with legal == false reaches checkDeviceStatus, which makes the item!!
                // below non-null.
                if (item?.legal ?: true) {
                    val d: String? = item?.deviceTypeDesc
                    // A null or empty deviceTypeDesc falls back to the "no device found" string.
                    val tip: String? = if (d.isNullOrEmpty()) getString(R.string.未发现设备) else d
                    showTipDialog(tip)
                    return
                }
                mCurrentVM.checkDeviceStatus(item!!)

            }

        })
        recycleView?.adapter = adapter
        // Only pull-down refresh is used, so load-more stays off.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.refreshDeviceList()
        }

    }

    private fun showTipDialog(tip: String) {
        TipsDialog.Builder(this)
                .setIcon(TipsDialog.ICON_WARNING)
                .setMessage(tip)
                .show()
    }

    override fun initData() {
        // Events are dispatched on their action string; unknown actions are ignored, and a message
        // of the wrong type becomes null, so showToast shows nothing and showProtocolTipDialog
        // gets a null code.
        mCurrentVM.mAction.observe(this, Observer {
            when (it.action) {
                "dismissWaitingDialog" -> hideDialog()
                "showWaitingDialog" -> {
                    val message: String? = if (it.message is String) it.message else null
                    showDialog(message)
                }

                "showToast" -> {
                    val msg: String? = if (it.message is String) it.message else null
                    if (msg != null) {
                        ToastUtils.showShort(msg)
                    }
                }
                "showProtocolTipDialog" -> {
                    val code = if (it.message is Int) it.message else null
                    showProtocolTipDialog(code)
                }
            }


        })
        mCurrentVM.devices.observe(this, Observer {
            // Each new list ends the refresh spinner started by autoRefresh or a pull.
            refreshLayout?.finishRefresh()
            // The empty view shows for both a null and an empty list.
            vEmpty?.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
            adapter.setData(it)
        })
        mCurrentVM.wifiResult.observe(this, Observer {
            if (it) {
                toast(R.string.WiFi设置成功_易联)
            } else {
                toast(R.string.配置网络_连接失败)
            }
        })

        // Starts the refresh animation after 500 ms, which fires the refresh listener and so calls
        // refreshDeviceList.
        refreshLayout?.autoRefresh(500)
    }

    /**
     * Holds the current protocol dialog so a new one replaces it and onDestroy can dismiss it.
     */
    var protocolDialog: BaseDialog? = null
    private fun showProtocolTipDialog(code: Int?) {
        // A null code is passed as -1.
        var msg = ProtocolUtil.getNotProtocolTip(code ?: -1)
        // Dismisses any earlier dialog so repeated events never stack dialogs.
        protocolDialog?.dismiss()
        protocolDialog = MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(msg)
            // 确定按钮文本
            .setConfirm(getString(R.string.前往更新))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                // Confirm logs out, leaves the network session, and only then opens the update
                // screen.
                override fun onConfirm(dialog: BaseDialog?) {
                    LoginUtil.loginExit()
                    exitLogin(true)
                    exitNetwork()
                    ActivityUtils.startActivity(
                        ProtocolUpdateActivity::class.java
                    )
                }

                // Cancel does nothing beyond the dialog's own closing; back and outside taps are
                // disabled above, so the buttons are the only way out.
                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            .apply {
                // Left-aligns the message text, which may run over several lines.
                messageView1?.gravity = Gravity.LEFT
            }
            .create()
        protocolDialog?.show()
    }

    override fun onDestroy() {
        // Dismissed before the activity is destroyed so the dialog's window does not outlive it.
        protocolDialog?.dismiss()
        super.onDestroy()
    }
}
