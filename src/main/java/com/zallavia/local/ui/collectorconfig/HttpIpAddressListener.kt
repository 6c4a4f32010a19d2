package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.IpValueDialog

/**
 * describe:修改HTTP IP 地址
 */
class HttpIpAddressListener(private val fragment: AddDeviceFragment) : IpValueDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String) {
        if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
            ToastUtils.showShort(R.string.设置_请输入正确的ip)
            return
        }
        val ip = "$ip1.$ip2.$ip3.$ip4"
        fragment.mCurrentDeviceConfig.httpParam?.httpIpAddr = ip
        fragment.sbHttpIpAddress.setRightText(ip)
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog) {
        dialog?.dismiss()
    }
}
