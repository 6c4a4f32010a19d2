package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.IpValueDialog

/**
 * An IP address entered in IpValueDialog: all four parts are needed (a toast otherwise, the dialog stays
 * open); the joined address goes to [apply] and the dialog closes.
 */
abstract class IpAddressInputListener(private val apply: (String) -> Unit) : IpValueDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String) {
        if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
            ToastUtils.showShort(R.string.设置_请输入正确的ip)
            return
        }
        apply("$ip1.$ip2.$ip3.$ip4")
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog) {
        dialog?.dismiss()
    }
}
