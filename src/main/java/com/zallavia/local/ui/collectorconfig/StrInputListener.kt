/*
 * Accepts a plain string parameter. Empty input shows a toast and keeps the dialog open; otherwise
 * the text is stored on the bean and shown on the SettingBar as typed.
 */
package com.zallavia.local.ui.collectorconfig

import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.widget.layout.SettingBar

class StrInputListener(
    private val fragment: AddDeviceFragment,
    private var view: View?,
    private val bean: ExternParamBean.StrEditBoxBean?
) :
    InputWithNoteDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
        // 判空
        if (TextUtils.isEmpty(inputContent)) {
            ToastUtils.showShort(fragment.getString(R.string.设置_值不能为空))
            return
        }
        // The bean is updated only when the target view is a SettingBar, but the dialog is
        // dismissed in either case.
        if (view is SettingBar) {

            bean?.`val` = inputContent
            (view as SettingBar).setRightText(inputContent)
        }

        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
