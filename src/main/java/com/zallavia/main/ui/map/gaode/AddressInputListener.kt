/*
 * Checks text from an input dialog and, if it is not blank, shows it in the activity's address
 * field and closes the dialog. Cancel also closes the dialog.
 */
package com.zallavia.main.ui.map.gaode

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.map.gaodemap.R
import com.map.gaodemap.dialog.InputDialog

class AddressInputListener(
    private val activity: AddStationGaodeActivity
) : InputDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?, content: String) {
        // Empty input and whitespace-only input each get their own toast, and the dialog stays
        // open. Accepted text is stored untrimmed.
        when {
            content.isEmpty() -> {
                ToastUtils.showShort(R.string.创建电站_请先输入内容)
                return
            }
            content.trim().isEmpty() -> {
                ToastUtils.showShort(R.string.正则_值不能全为空格)
                return
            }
        }
        activity.tvAddress?.text = content
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }
}
