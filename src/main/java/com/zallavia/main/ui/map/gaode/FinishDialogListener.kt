package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.map.gaodemap.dialog.MessageDialog

class FinishDialogListener(
    private val activity: AddStationGaodeActivity
) : MessageDialog.OnListener {
    /**
     * Confirm closes the activity.
     */
    override fun onConfirm(dialog: BaseDialog?) {
        activity.finish()
    }

    /**
     * Cancel does nothing, so the activity stays open.
     */
    override fun onCancel(dialog: BaseDialog?) {

    }
}
