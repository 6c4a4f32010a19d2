/*
 * Shows a refreshable list of network settings loaded by NetworkSettingVm and lets the user edit
 * an entry's IPv4 address, netmask, gateway and DNS values in a dialog. initData subscribes to the
 * view model's action and info LiveData, stops the heartbeat, and then starts an automatic
 * refresh. That refresh calls requestData, and the emitted NetwokBean refills the adapter.
 * Clicking an editable row opens NetworkInfoDialog. On confirm, dealNetworkInfo validates the
 * input, rejects an address whose network part matches another entry's, and writes the values into
 * the row's bean. The whole adapter list is then handed to saveInfo.
 */
package com.zallavia.local.ui.networksetting

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.networksetting.adapter.NetworkAdapter
import com.zallavia.local.ui.networksetting.bean.EditNetwokSettingBean
import com.zallavia.local.ui.networksetting.bean.NetwokBean
import com.zallavia.local.ui.networksetting.bean.NetwokSettingBean
import com.zallavia.local.ui.networksetting.dialog.NetworkInfoDialog
import com.zallavia.local.ui.networksetting.module.NetworkSettingVm
import com.zallavia.local.util.ByteUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@Route(path = RouteMrg.LOCAL_NETWORK_SETTING)
class NetworkSettingActivity: LocalVmActivity<NetworkSettingVm>() {

    /**
     * Resolved lazily on first access, so it must not be read before the content view from
     * getLayoutId is in place; findViewById yields null if the id is absent, and every use is
     * null-safe.
     */
    val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.refresh_layout)
    }
    val recycleView: RecyclerView? by lazy {
        findViewById(R.id.recycleView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_network_setting
    }

    /**
     * Created in initView and read by the click, dialog and LiveData callbacks; it stays null
     * until initView has run.
     */
    var adapter: NetworkAdapter?= null

    override fun initView() {
        adapter = NetworkAdapter().apply {
            // getItem returns the adapter's own bean instance, so the edits that dealNetworkInfo
            // makes to it change the list that is later saved.
            setOnItemClickListener{ _, view, position ->
                val network = adapter?.getItem(position)
                // Only rows whose is_show equals 3 open the editor; clicks on every other row are
                // ignored.
                if (network?.is_show == 3) {
                    //编辑
                    network?.let {
                        showInfoDialog(position, it)
                    }
                }
            }
        }
        recycleView?.adapter = adapter
        // Pull-to-refresh and the autoRefresh call in initData both end up here; the spinner is
        // stopped in the info observer, not here.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.requestData()
        }
    }

    private fun showInfoDialog(position: Int, network: NetwokSettingBean) {
        NetworkInfoDialog.Builder(mContext)
            .setTitle(R.string.公共_编辑)
            .setNetwordInfo(network)
            .setListener(object : NetworkInfoDialog.OnListener{
                // The dialog stays open when validation fails, so the user can correct the field
                // named in the toast.
                override fun onConfirm(dialog: BaseDialog, networkBean: EditNetwokSettingBean) {
                    if (dealNetworkInfo(position, network, networkBean)) {
                        dialog?.dismiss()
                        // Nothing is saved when the list is empty; otherwise the full list,
                        // including the edited bean, is sent to saveInfo.
                        if ((adapter?.itemCount ?: 0) == 0) return
                        mCurrentVM.saveInfo(adapter!!.data)
                    }
                }

                override fun onCancel(dialog: BaseDialog) {
                    dialog?.dismiss()
                }

            }).show()
    }

    /**
     * Returns false after showing the first failing field's toast, and leaves the bean untouched
     * in that case. Static IP fields are checked only when autoIp is exactly false, and DNS fields
     * only when autoDns is exactly false, so a null flag skips validation. Each address must have
     * four non-empty parts and must not be all 0 or all 255; a value such as 300 in one part is
     * not checked here.
     */
    private fun dealNetworkInfo(position: Int, network: NetwokSettingBean, networkBean: EditNetwokSettingBean): Boolean {
        //未自动获取IP时校验IP、子网掩码、网关
        if (networkBean.autoIp == false) {
            if (TextUtils.isEmpty(networkBean.ip1)
                || TextUtils.isEmpty(networkBean.ip2)
                || TextUtils.isEmpty(networkBean.ip3)
                || TextUtils.isEmpty(networkBean.ip4)) {
                toast(R.string.IPV4IP不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.ip1) == 0 && NumberUtil.parseInt(networkBean.ip2) == 0 && NumberUtil.parseInt(networkBean.ip3) == 0 && NumberUtil.parseInt(networkBean.ip4) == 0) {
                toast(R.string.IPV4IP不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.ip1) == 255 && NumberUtil.parseInt(networkBean.ip2) == 255 && NumberUtil.parseInt(networkBean.ip3) == 255 && NumberUtil.parseInt(networkBean.ip4) == 255) {
                toast(R.string.IPV4IP不合法)
                return false
            }
            if (TextUtils.isEmpty(networkBean.netmask1)
                || TextUtils.isEmpty(networkBean.netmask2)
                || TextUtils.isEmpty(networkBean.netmask3)
                || TextUtils.isEmpty(networkBean.netmask4)) {
                toast(R.string.子网掩码不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.netmask1) == 0 && NumberUtil.parseInt(networkBean.netmask2) == 0 && NumberUtil.parseInt(networkBean.netmask3) == 0 && NumberUtil.parseInt(networkBean.netmask4) == 0) {
                toast(R.string.子网掩码不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.netmask1) == 255 && NumberUtil.parseInt(networkBean.netmask2) == 255 && NumberUtil.parseInt(networkBean.netmask3) == 255 && NumberUtil.parseInt(networkBean.netmask4) == 255) {
                toast(R.string.子网掩码不合法)
                return false
            }
            //检查子网掩码的合法性
            if (checkNetmaskLegal(networkBean.netmask1, networkBean.netmask2, networkBean.netmask3, networkBean.netmask4)) {
                toast(R.string.子网掩码不合法)
                return false
            }
            if (TextUtils.isEmpty(networkBean.gateway1)
                || TextUtils.isEmpty(networkBean.gateway2)
                || TextUtils.isEmpty(networkBean.gateway3)
                || TextUtils.isEmpty(networkBean.gateway4)) {
                toast(R.string.网关不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.gateway1) == 0 && NumberUtil.parseInt(networkBean.gateway2) == 0 && NumberUtil.parseInt(networkBean.gateway3) == 0 && NumberUtil.parseInt(networkBean.gateway4) == 0) {
                toast(R.string.网关不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.gateway1) == 255 && NumberUtil.parseInt(networkBean.gateway2) == 255 && NumberUtil.parseInt(networkBean.gateway3) == 255 && NumberUtil.parseInt(networkBean.gateway4) == 255) {
                toast(R.string.网关不合法)
                return false
            }
        }
        //未自动获取 DNS 时校验 DNS
        if (networkBean.autoDns == false) {
            if (TextUtils.isEmpty(networkBean.dns1)
                || TextUtils.isEmpty(networkBean.dns2)
                || TextUtils.isEmpty(networkBean.dns3)
                || TextUtils.isEmpty(networkBean.dns4)) {
                toast(R.string.首选DNS不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.dns1) == 0 && NumberUtil.parseInt(networkBean.dns2) == 0 && NumberUtil.parseInt(networkBean.dns3) == 0 && NumberUtil.parseInt(networkBean.dns4) == 0) {
                toast(R.string.首选DNS不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.dns1) == 255 && NumberUtil.parseInt(networkBean.dns2) == 255 && NumberUtil.parseInt(networkBean.dns3) == 255 && NumberUtil.parseInt(networkBean.dns4) == 255) {
                toast(R.string.首选DNS不合法)
                return false
            }
            if (TextUtils.isEmpty(networkBean.subDns1)
                || TextUtils.isEmpty(networkBean.subDns2)
                || TextUtils.isEmpty(networkBean.subDns3)
                || TextUtils.isEmpty(networkBean.subDns4)) {
                toast(R.string.备选DNS不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.subDns1) == 0 && NumberUtil.parseInt(networkBean.subDns2) == 0 && NumberUtil.parseInt(networkBean.subDns3) == 0 && NumberUtil.parseInt(networkBean.subDns4) == 0) {
                toast(R.string.备选DNS不合法)
                return false
            }
            if (NumberUtil.parseInt(networkBean.subDns1) == 255 && NumberUtil.parseInt(networkBean.subDns2) == 255 && NumberUtil.parseInt(networkBean.subDns3) == 255 && NumberUtil.parseInt(networkBean.subDns4) == 255) {
                toast(R.string.备选DNS不合法)
                return false
            }
        }
        //判断是否处于同一网段
        if (networkBean.autoIp == false) {
            val ipAndNetmask = getIpAndNetmask(networkBean)
            // forEachIndexed is inline, so the return false inside the lambda exits
            // dealNetworkInfo itself, not just the current iteration.
            adapter?.data?.forEachIndexed { _, netwokSettingBean ->
                if (netwokSettingBean.id != network.id && ipAndNetmask == getIpAndNetmask(getEditNetworkBean(netwokSettingBean))) {
                    toast(R.string.IP不能处于同一网段)
                    return false
                }
            }
        }

        // A true flag stores 1, while false or null stores 0.
        network.type_f = if (networkBean.autoIp == true) 1 else 0
        network.dns_type_f = if (networkBean.autoDns == true) 1 else 0
        // A field is cleared only when all four parts are empty; otherwise the parts are joined
        // with dots as typed. These fields are written even in automatic mode, with whatever the
        // dialog returned.
        if (TextUtils.isEmpty(networkBean.ip1)
            && TextUtils.isEmpty(networkBean.ip2)
            && TextUtils.isEmpty(networkBean.ip3)
            && TextUtils.isEmpty(networkBean.ip4)) {
            network.ip_f = ""
        } else {
            network.ip_f = "${networkBean.ip1}.${networkBean.ip2}.${networkBean.ip3}.${networkBean.ip4}"
        }
        if (TextUtils.isEmpty(networkBean.netmask1)
            && TextUtils.isEmpty(networkBean.netmask2)
            && TextUtils.isEmpty(networkBean.netmask3)
            && TextUtils.isEmpty(networkBean.netmask4)) {
            network.netmask_f = ""
        } else {
            network.netmask_f = "${networkBean.netmask1}.${networkBean.netmask2}.${networkBean.netmask3}.${networkBean.netmask4}"
        }
        if (TextUtils.isEmpty(networkBean.gateway1)
            && TextUtils.isEmpty(networkBean.gateway2)
            && TextUtils.isEmpty(networkBean.gateway3)
            && TextUtils.isEmpty(networkBean.gateway4)) {
            network.gateway_f = ""
        } else {
            network.gateway_f = "${networkBean.gateway1}.${networkBean.gateway2}.${networkBean.gateway3}.${networkBean.gateway4}"
        }
        if (TextUtils.isEmpty(networkBean.dns1)
            && TextUtils.isEmpty(networkBean.dns2)
            && TextUtils.isEmpty(networkBean.dns3)
            && TextUtils.isEmpty(networkBean.dns4)) {
            network.dns = ""
        } else {
            network.dns = "${networkBean.dns1}.${networkBean.dns2}.${networkBean.dns3}.${networkBean.dns4}"
        }
        if (TextUtils.isEmpty(networkBean.subDns1)
            && TextUtils.isEmpty(networkBean.subDns2)
            && TextUtils.isEmpty(networkBean.subDns3)
            && TextUtils.isEmpty(networkBean.subDns4)) {
            network.sub_dns = ""
        } else {
            network.sub_dns = "${networkBean.subDns1}.${networkBean.subDns2}.${networkBean.subDns3}.${networkBean.subDns4}"
        }
        // Redraws only the edited row; the caller then saves the list.
        adapter?.notifyItemChanged(position)
        return true
    }

    private fun checkNetmaskLegal(netmask1: String?, netmask2: String?, netmask3: String?, netmask4: String?): Boolean {
        return (ByteUtils.int2Inv(
            NumberUtil.parseInt(netmask1), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(netmask2), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(netmask3), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(netmask4), 8
        )).contains("01")
    }

    /**
     * Rebuilds only the IP and netmask parts of a stored row, which is all getIpAndNetmask reads.
     * Parts after the fourth are ignored. A value without a dot, or a null value, leaves those
     * fields at their defaults.
     */
    private fun getEditNetworkBean(
        netwokSettingBean: NetwokSettingBean
    ): EditNetwokSettingBean {
        val editNetwork = EditNetwokSettingBean()
        netwokSettingBean.ip_f?.run {
            if (contains(".")) {
                val ipList = this.split(".")
                ipList.forEachIndexed { index, s ->
                    when (index) {
                        0 -> editNetwork.ip1 = s
                        1 -> editNetwork.ip2 = s
                        2 -> editNetwork.ip3 = s
                        3 -> editNetwork.ip4 = s
                    }
                }
            }
        }
        netwokSettingBean.netmask_f?.run {
            if (contains(".")) {
                val netmaskList = this.split(".")
                netmaskList.forEachIndexed { index, s ->
                    when (index) {
                        0 -> editNetwork.netmask1 = s
                        1 -> editNetwork.netmask2 = s
                        2 -> editNetwork.netmask3 = s
                        3 -> editNetwork.netmask4 = s
                    }
                }
            }
        }

        return editNetwork
    }

    /**
     * 1.Ip地址转二进制   每一位转换成二进制
     * 2.子网掩码转二进制   每一位转换成二进制
     * 3.Ip的二进置与子网的二进置做与运算
     * @param editNetwork
     */
    private fun getIpAndNetmask(editNetwork: EditNetwokSettingBean): String {
        // Joins the int2Inv text of the four IP parts, 8 per part, in order.
        val binnaryIp = (ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.ip1), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.ip2), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.ip3), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.ip4), 8
        ))
        val binnaryNetmask = (ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.netmask1), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.netmask2), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.netmask3), 8
        ) + ByteUtils.int2Inv(
            NumberUtil.parseInt(editNetwork.netmask4), 8
        ))
        // Uses the shorter of the two strings so indexing cannot overrun when a part's text is
        // longer or shorter than 8.
        val length = if (binnaryIp.length > binnaryNetmask.length) binnaryNetmask.length else binnaryIp.length
        var result = ""
        for (i in 0 until length) {
            result += (NumberUtil.parseInt(binnaryIp[i].toString()) and NumberUtil.parseInt(binnaryNetmask[i].toString()))
        }
        return result
    }

    override fun initData() {
        // SettingAction.ACTION_SHOW_WAITING shows the waiting dialog, using msg as its text only
        // when msg is a String. The literal "dismissWaitingDialog" hides it, and any other action
        // is ignored.
        mCurrentVM.action.observe(this, Observer<SettingAction> { baseAction ->
            when(baseAction.action) {
                SettingAction.ACTION_SHOW_WAITING -> showDialog(baseAction.msg as? String)
                "dismissWaitingDialog" -> hideDialog()
                else -> {}
            }
        })
        // Every emission ends the refresh animation. A null bean leaves the current list
        // untouched.
        mCurrentVM.info.observe(this, Observer<NetwokBean?> { networkBean ->
            refreshLayout?.finishRefresh()
            if (networkBean != null) {
                adapter?.run {
                    // Replaces the adapter's data with a mutable copy of the network list, so
                    // edits and saveInfo work on this copy. The empty-state layout is attached
                    // only once.
                    setNewInstance(networkBean.network?.toMutableList())
                    if (!hasEmptyView()) {
                        setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        })
        // The heartbeat is stopped before the first refresh is triggered.
        mCurrentVM.stopHeartbeat()
        refreshLayout?.autoRefresh()
    }

    // 不保存页面状态
    override fun onSaveInstanceState(outState: Bundle) {}

}
