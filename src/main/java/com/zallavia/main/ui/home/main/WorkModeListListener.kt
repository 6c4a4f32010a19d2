/*
 * Drives the fragment's work-mode list dialog: a row tap or batch press stores an entry of
 * workModeList as the selection and loads that device's modes, and every callback dismisses the
 * dialog.
 */
package com.zallavia.main.ui.home.main

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.StationWorkModeListDialog
import com.zallavia.main.ui.station.StationOverviewBean

internal class WorkModeListListener(private val fragment: SingleStationHomeFragment) : StationWorkModeListDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

    override fun onItemClick(dialog: BaseDialog?, position: Int) {
        val bean = fragment.workModeList[position]
        fragment.mSelectWorkMode = bean
        fragment.getWorkModeList(bean.deviceId ?: 0)
        dialog?.dismiss()
    }

    override fun onBatchClick(dialog: BaseDialog?) {
        // With an empty list only the dismiss runs; otherwise entry 0 is chosen.
        if (fragment.workModeList.size > 0) {
            fragment.mSelectWorkMode = fragment.workModeList[0]
            fragment.getWorkModeList(fragment.mSelectWorkMode?.deviceId ?: 0)
        }
        dialog?.dismiss()

    }
}
