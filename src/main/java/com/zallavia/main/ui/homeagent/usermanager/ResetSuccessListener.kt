package com.zallavia.main.ui.homeagent.usermanager

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

/** The new-password notice only needs closing. */
class ResetSuccessListener : MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
