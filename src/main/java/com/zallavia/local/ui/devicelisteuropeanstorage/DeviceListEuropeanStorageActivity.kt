/*
 * Shows a pull-to-refresh list of devices supplied by DeviceListVm, with an empty-state view when
 * the list is null or empty. initView wires item clicks and the refresh gesture to the view model,
 * and initData subscribes to its action, device and Wi-Fi result LiveData before starting an
 * automatic refresh. Each device list update ends the refresh animation. A protocol code sent
 * through the action stream opens a dialog that cannot be cancelled by touch or back, and its
 * confirm path logs out and opens the protocol update screen.
 */
package com.zallavia.local.ui.devicelisteuropeanstorage

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.changewifi.module.DeviceListVm
import com.zallavia.local.ui.devicelist.adapter.DeviceListAdapter
import com.zallavia.local.ui.protocolmanager.ProtocolUpdateActivity
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

@Route(path = RouteMrg.DEVICE_LIST_EUROPEANSTORAGE)
class DeviceListEuropeanStorageActivity :
    LocalVmActivity<DeviceListVm>() {
    val vEmpty by lazy { findViewById<View>(R.id.vEmpty) }
    val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }

    val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_device_list_europeanstorage
    }

    override fun initView() {
        // The title is pushed below the status bar by its height, so the layout can draw under the
        // status bar without overlapping the title.
        tvTitle?.let {
            BarUtils.addMarginTopEqualStatusBarHeight(it)
        }
        adapter = DeviceListAdapter(mContext)
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                val item = adapter?.getItem(position)
                // A null item or a null legal flag counts as true, so the dialog branch runs and
                // returns. This also means the item!! below is only reached with a non-null item
                // whose legal is false.
                if (item?.legal ?: true) {
                    val deviceName = item?.deviceTypeDesc
                    showTipDialog(
                        if (deviceName.isNullOrEmpty()) {
                            getString(R.string.未发现设备)
                        } else {
                            deviceName
                        }
                    )
                    return
                }
                mCurrentVM.checkProtocol(item!!)
            }
        })
        recyclerView?.adapter = adapter
        // Only pull-down refresh is offered, because the whole list is reloaded at once.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentVM.refreshDeviceList()
            }

        })
    }

    override fun initData() {
        // Actions are matched by name, and an unknown name is ignored. A message of the wrong type
        // becomes null through the safe casts.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showProtocolTipDialog" -> showProtocolTipDialog(it.message as? Int)
                "showWaitingDialog" -> showDialog(it.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        }
        mCurrentVM.devices.observe(this) {
            // The refresh is finished on every emission, including an empty one, so the spinner
            // never stays stuck.
            refreshLayout?.finishRefresh()
            val isEmpty =
                it.isNullOrEmpty()
            vEmpty?.visibility = if (isEmpty) View.VISIBLE else View.GONE
            adapter?.setData(it)
        }
        mCurrentVM.wifiResult.observe(this) {
            if (it) {
                toast(R.string.WiFi设置成功_易联)
            } else {
                toast(R.string.配置网络_连接失败)
            }
        }
        // Starts a refresh after a 500 ms delay. The library then calls the listener set in
        // initView, which asks the view model for the device list.
        refreshLayout?.autoRefresh(500)
    }


    var adapter: DeviceListAdapter? = null

    var protocolDialog: BaseDialog? = null

    private fun showProtocolTipDialog(code: Int?) {
        // A null code is passed on as -1.
        val notProtocolTip = ProtocolUtil.getNotProtocolTip(code ?: -1)
        // Any earlier dialog is dismissed first, so at most one protocol dialog is held in
        // protocolDialog.
        protocolDialog?.dismiss()
        val builder1 = MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(notProtocolTip)
            .setConfirm(getString(R.string.前往更新))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                // Clears the login and network state before opening ProtocolUpdateActivity.
                override fun onConfirm(dialog: BaseDialog?) {
                    LoginUtil.loginExit()
                    exitLogin(true)
                    exitNetwork()
                    ActivityUtils.startActivity(ProtocolUpdateActivity::class.java)
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
        // The message is left-aligned after the builder is set up and before the dialog is
        // created.
        builder1.messageView1?.gravity = Gravity.LEFT
        protocolDialog = builder1.create()
        protocolDialog?.show()
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is torn down, so it does not outlive its
        // window.
        protocolDialog?.dismiss()
        super.onDestroy()
    }

}
