/*
 * Follows the same flow as the base IP listener, but writes the joined address to
 * tcpIpParam.tcpIpAddr and the TCP server label.
 */
package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.IpValueDialog

/**
 * describe:修改TCP Server IP地址
 */
class TcpIpAddressListener(private val fragment: AddDeviceFragment) : IpValueDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String) {
        // Any empty part of the four stops here with a toast, leaving the dialog open and the
        // stored address unchanged.
        if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty()
            || ip4.isEmpty()
        ) {
            ToastUtils.showShort(R.string.设置_请输入正确的ip)
            return
        }
        val strToSetIp = ip1 + "." + ip2 + "." + ip3 + "." + ip4
        fragment.mCurrentDeviceConfig.tcpIpParam?.tcpIpAddr = strToSetIp
        fragment.sbTcpIpAddress.setRightText(strToSetIp)
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog) {
        dialog?.dismiss()
    }
}
