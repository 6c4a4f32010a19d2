/*
 * Joins four IP parts from the dialog into a dotted address, stores it in base_param.ip_f and
 * shows it. Any empty part shows a toast and keeps the dialog open.
 */
package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.IpValueDialog

/**
 * describe:修改IP地址
 */
class IpConfirmListener(private val fragment: AddDeviceFragment) : IpValueDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String) {

        // Only emptiness is checked and no part is range-checked, so "300" would be accepted.
        if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty()
            || ip4.isEmpty()
        ) {
            ToastUtils.showShort(R.string.设置_请输入正确的ip)
            return
        }
        val strToSetIp = ip1 + "." + ip2 + "." + ip3 + "." + ip4
        fragment.mCurrentDeviceConfig.base_param?.ip_f = strToSetIp
        fragment.sbBaseIp.setRightText(strToSetIp)
        dialog?.dismiss()

    }

    override fun onCancel(dialog: BaseDialog) {
        dialog?.dismiss()
    }
}
