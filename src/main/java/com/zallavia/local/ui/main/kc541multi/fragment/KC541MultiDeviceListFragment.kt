/*
 * Shows a pull-to-refresh list of devices backed by KC541MultiDeviceListVm and reacts to that view
 * model's LiveData. initData observes action commands, the device list and the Wi-Fi result, then
 * starts an automatic refresh that runs the listener registered in initView, which calls
 * refreshDeviceList. Tapping a device either asks the view model to check its protocol or shows a
 * tip dialog. The protocol dialog is kept in a field so a new one replaces the old one, and it is
 * dismissed in onDestroy.
 */
package com.zallavia.local.ui.main.kc541multi.fragment

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.ui.changewifi.module.KC541MultiDeviceListVm
import com.zallavia.local.ui.devicelist.adapter.DeviceListAdapter
import com.zallavia.local.util.protocol.ProtocolUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class KC541MultiDeviceListFragment: LocalVmFragment<KC541MultiDeviceListVm>() {

    companion object {
        fun newInstance(): KC541MultiDeviceListFragment = KC541MultiDeviceListFragment()
    }

    /**
     * Views are looked up from mView on first access, and lazy caches the result, so a null from
     * an early access stays null.
     */
    val vEmpty by lazy { mView?.findViewById<View>(R.id.vEmpty) }

    val tvTitle by lazy { mView?.findViewById<TextView>(R.id.tvTitle) }

    val refreshLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) }

    val recyclerView by lazy { mView?.findViewById<RecyclerView>(R.id.recyclerView) }

    var adapter: DeviceListAdapter? = null
    var protocolDialog: BaseDialog? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_device_list
    }

    override fun initView() {
        tvTitle?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        adapter = DeviceListAdapter(mContext).apply {
            setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView?, itemView: View, position: Int) {
                    val deviceInfo = adapter?.getItem(position)
                    // A missing item or a null legal flag counts as legal, so only an explicit
                    // false reaches the protocol check; that is why the non-null assertion below
                    // cannot fail.
                    val legal = deviceInfo?.legal ?: true

                    if (!legal) {
                        // Check whether the device's protocol is supported
                        mCurrentVM.checkProtocol(deviceInfo!!)
                    } else {
                        val type = deviceInfo?.deviceTypeDesc
                        // A null or empty type description falls back to the device-not-found
                        // string.
                        val desc = if (type.isNullOrEmpty()) {
                            getString(R.string.未发现设备)
                        } else {
                            type
                        }

                        showTipDialog(desc)
                    }
                }
            })
        }
        recyclerView?.adapter = adapter
        // Only pull-to-refresh is enabled, and each pull reloads the list through the view model.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {

            mCurrentVM.refreshDeviceList()
        }
    }

    override fun initData() {
        // Each payload is cast with as?, so a payload of the wrong type becomes null; for the
        // protocol tip, null then becomes code -1.
        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                "showProtocolTipDialog" ->  showProtocolTipDialog(action.message as? Int)
                "showWaitingDialog" -> showDialog(action.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        }

        mCurrentVM.devices.observe(this) { list ->
            refreshLayout?.finishRefresh()
            // Every emission ends the refresh spinner, and an empty or null list shows vEmpty
            // instead of rows.
            val emptyEvent = list.isNullOrEmpty()

            vEmpty?.visibility = if (emptyEvent) View.VISIBLE else View.GONE
            adapter?.setData(list)
        }

       mCurrentVM.wifiResult.observe(this){ result ->
            if (result){
                toast(R.string.WiFi设置成功_易联)
            }else{
                toast(R.string.配置网络_连接失败)
            }
       }

        // Starts a refresh after a 100 ms delay, which runs the refresh listener and loads the
        // device list.
        refreshLayout?.autoRefresh(100)
    }

    private fun showProtocolTipDialog(code : Int?){
        val tip = ProtocolUtil.getNotProtocolTip(code ?: -1)

        // Closes any earlier protocol dialog, so only one is shown at a time.
        protocolDialog?.dismiss()
        val builder = MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(tip)
            .setConfirm(getString(R.string.我知道了))
            .setCancel(null)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                }
            })
        // Left-aligns the message text, which may span several lines.
        builder.messageView1?.gravity = Gravity.LEFT
        protocolDialog = builder.create()
        protocolDialog?.show()

    }

    override fun onDestroy() {
        // Dismisses the dialog so it does not outlive the fragment.
        protocolDialog?.dismiss()
        super.onDestroy()
    }
}
