/*
 * Dismisses the scroll-message dialog on confirm and leaves cancel to the interface's default
 * handling.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

class CloseScrollMessageListener :
        ScrollMessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }
}
