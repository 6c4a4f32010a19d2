/*
 * Shows the sub-device list for the current inverter. Pulling to refresh calls the view model's
 * refreshDeviceList, and each update of its devices LiveData ends the refresh, toggles the empty
 * view and refills the adapter. Tapping an item shows its type description in a tip dialog, or
 * asks the view model to check the protocol when the item's legal flag is false. The view model
 * answers through mAction, which opens and closes the waiting dialog and opens the protocol tip
 * dialog. The single protocol dialog is held in protocolDialog so it can be replaced and dismissed
 * on destroy.
 */
package com.zallavia.local.ui.main.kc541.fragment.devicelist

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
import com.zallavia.local.ui.changewifi.module.KC541DeviceListVm
import com.zallavia.local.ui.devicelist.adapter.DeviceListAdapter
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class KC541DeviceListFragment : LocalVmFragment<KC541DeviceListVm>() {
    companion object {
        fun newInstance(): KC541DeviceListFragment {
            return KC541DeviceListFragment()
        }
    }

    /**
     * Each view is looked up in mView on first access, and that result is kept, including null.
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
        tvTitle?.let {
            BarUtils.addMarginTopEqualStatusBarHeight(it)
        }
        adapter = DeviceListAdapter(mContext).apply {
            setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                    // A null item counts as legal because of the ?: true fallback, so it takes the
                    // tip path; only a non-null item reaches the else branch, so item!! cannot
                    // fail there.
                    val item = adapter?.getItem(position)
                    if (item?.legal ?: true) {
                        var msg = item?.deviceTypeDesc
                        // Falls back to the not-found text when the description is null or empty.
                        if (msg?.isNullOrEmpty() ?: true) msg = getString(R.string.未发现设备)
                        showTipDialog(msg)
                    } else {
                        //需要判断设备的协议版本号的
                        mCurrentVM.checkProtocol(item!!)
                    }
                }
            })
        }
        recyclerView?.adapter = adapter
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener { mCurrentVM.refreshDeviceList() }
    }

    override fun initData() {
        if (SubDeviceUtil.slaveInverterDevice != null) {
            tvTitle?.text = SubDeviceUtil.slaveInverterDevice?.dev_name ?: ""
        }
        //错误提示
        mCurrentVM.mAction.observe(this, {
            when(it.action) {
                "showWaitingDialog" -> {
                    showDialog(it.message as? String)
                }
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
                "showProtocolTipDialog"-> {
                    showProtocolTipDialog(it.message as? Int)
                }
            }
        })
        mCurrentVM.devices.observe(this) {
            refreshLayout?.finishRefresh()
            // A null or empty list shows vEmpty, and the list is still handed to the adapter
            // either way.
            vEmpty?.visibility = if (it.isNullOrEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            adapter?.setData(it)
        }
        mCurrentVM.wifiResult.observe(this) {
            if (it) toast(R.string.WiFi设置成功_易联) else toast(R.string.配置网络_连接失败)
        }
        // Starts a refresh after 100 ms, which triggers the refresh listener set in initView, so
        // that listener must already be set for the first load to happen.
        refreshLayout?.autoRefresh(100)
    }

    private fun showProtocolTipDialog(tipCode: Int?) {
        // A missing tip code is passed on as -1.
        val tip = ProtocolUtil.getNotProtocolTip(tipCode ?: -1)
        // Closes any earlier protocol dialog before building a new one, so at most one is shown at
        // a time.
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
        // Left-aligns the message text; if messageView1 is null, the builder's default alignment
        // stays.
        builder.messageView1?.gravity = Gravity.LEFT
        protocolDialog = builder.create()
        protocolDialog?.show()
    }

    override fun onDestroy() {
        // Closes the dialog before the fragment goes away, so it does not outlive the fragment.
        protocolDialog?.dismiss()
        super.onDestroy()
    }
}
