/*
 * Message dialog listener whose confirm action only dismisses the dialog, when one is given.
 */
package com.zallavia.main.ui.home.main

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

class DismissListener: MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

}
