/*
 * Both buttons submit the station. Cancel first asks the view model to clear the station's
 * statistic data for stationId, then submits. Either way the dialog closes.
 */
package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

class SubmitDialogListener(
    private val activity: AddStationGaodeActivity
) : MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        activity.submitInfo()
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        activity.viewModel.clearStationStatisticData(activity, activity.context, activity.stationId)
        activity.submitInfo()
        dialog?.dismiss()
    }
}
