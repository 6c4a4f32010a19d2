/*
 * Checks a GOOSE APPID typed as four hex digits, then stores it in lower case in gooseParam and
 * the fragment label. Bad input shows a toast and leaves the dialog open.
 */
package com.zallavia.local.ui.collectorconfig

import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputWithNoteDialog

import java.util.Locale

/**
 * describe:修改GOOSE APPID
 */
class GooseAppIdListener(private val fragment: AddDeviceFragment) : InputWithNoteDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
        if (TextUtils.isEmpty(inputContent)) {
            ToastUtils.showShort(fragment.getString(R.string.设置_值不能为空))
            return
        }
        // Exactly four characters are required, so "3ff" is rejected even though its value is in
        // range.
        if (inputContent.length != 4) {
            ToastUtils.showShort(fragment.getString(R.string.值范围xx1).replace("[xx1]", "0000 - 3fff"))
            return
        }
        // The text is parsed as hex, so "3fff" gives 16383 and passes, while "4000" gives 16384
        // and fails.
        if (!(Integer.parseInt(inputContent, 16) in 0..0x3fff)) {
            ToastUtils.showShort(fragment.getString(R.string.值范围xx1).replace("[xx1]", "0000 - 3fff"))
            return
        }
        // Lower case keeps one stored form, so "3FFF" becomes "3fff".
        val appId = inputContent.lowercase(Locale.getDefault())
        fragment.mCurrentDeviceConfig.gooseParam?.usAppid = appId
        fragment.sbGooseAppId.setRightText(appId)
        dialog?.dismiss()
        return
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
