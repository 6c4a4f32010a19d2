/*
 * Closes the scroll message dialog when its confirm button is pressed.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

class NoticeDialogListener : ScrollMessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
