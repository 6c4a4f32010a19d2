/*
 * Confirming the message dialog finishes the activity. Cancelling does nothing, and the dialog is
 * not dismissed here.
 */
package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

class FinishDialogListener(
    private val activity: AddStationGaodeActivity
) : MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        activity.finish()
    }

    override fun onCancel(dialog: BaseDialog?) {

    }
}
