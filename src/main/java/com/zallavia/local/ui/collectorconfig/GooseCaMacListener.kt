/*
 * Builds a CA MAC address from a prefix and two last parts entered in a dialog. It joins them with
 * hyphens in upper case and stores the result in gooseParam and the label. Empty parts, or last
 * parts that are not two characters long, show a format-error toast and keep the dialog open.
 */
package com.zallavia.local.ui.collectorconfig

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.CustomMacValueDialog

import java.util.Locale

/**
 * describe:修改CA MAC地址
 */
class GooseCaMacListener(private val fragment: AddDeviceFragment) : CustomMacValueDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, preMac: String, last1Mac: String, last2Mac: String) {
        if (TextUtils.isEmpty(preMac) || TextUtils.isEmpty(last1Mac) || TextUtils.isEmpty(last2Mac)) {
            ToastUtils.showShort(fragment.getString(R.string.公共_格式错误))
            return
        }
        // Only the two last parts are length-checked; the prefix and the hex characters are not.
        if (last1Mac?.length != 2 || last2Mac?.length != 2) {
            ToastUtils.showShort(fragment.getString(R.string.公共_格式错误))
            return
        }
        // For example, "01-0c-cd-01", "0b" and "c3" give "01-0C-CD-01-0B-C3".
        val caMac = "$preMac-$last1Mac-$last2Mac".uppercase(Locale.getDefault())
        fragment.mCurrentDeviceConfig.gooseParam?.caMac = caMac
        fragment.sbGooseCaMac.setRightText(caMac)
        dialog?.dismiss()
        return
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
