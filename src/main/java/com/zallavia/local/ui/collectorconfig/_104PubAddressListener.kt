/*
 * Handles the buttons of the number dialog that edits the IEC104 common address. The value is
 * stored in iEC104Param.publicAddr and shown on its row.
 */
package com.zallavia.local.ui.collectorconfig

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputWithNoteDialog

/**
 * describe:修改IEC104 公共地址（1 - 65535）
 */
class _104PubAddressListener(private val fragment: AddDeviceFragment) : InputWithNoteDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, content: String) {
        val value = content.toIntOrNull()
        // The range is 1..65535, unlike the 1..254 slave addresses. For example, 300 is accepted
        // here, but 0 or 70000 raises the toast.
        if (value == null || value !in 1..65535) {
            ToastUtils.showShort(fragment.getString(R.string.值范围xx1).replace("[xx1]", "1 - 65535"))
            return
        }
        fragment.mCurrentDeviceConfig.iEC104Param?.publicAddr = value
        fragment.sb104PubAddress.setRightText(value.toString())
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
