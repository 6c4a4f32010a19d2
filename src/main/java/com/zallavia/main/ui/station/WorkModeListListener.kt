/*
 * Handles the work-mode picker dialog for StationDetailActivity by writing the chosen mode and a
 * single-or-batch flag into the activity's fields, then requesting the work-mode list for that
 * mode's device. An item click picks one entry by position, a batch click takes the first entry,
 * and confirm only closes the dialog.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.StationWorkModeListDialog

/**
 * 工作模式选择弹框点击事件监听
 */
class WorkModeListListener(private val activity: StationDetailActivity) : StationWorkModeListDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

    override fun onItemClick(dialog: BaseDialog?, position: Int) {
        // Throws if position is outside workModeList.
        val bean: StationOverviewBean.WorkModesBean = activity.workModeList[position]

        // A null deviceId is sent as 0, so a mode without a device leads to getWorkModeList(0).
        val deviceId: Long = if (bean.deviceId == null) 0 else bean.deviceId!!
        activity.mSelectWorkMode = bean
        activity.getWorkModeList(deviceId)
        activity.mSelectSingleWorkMode = true //选择了单个工作模式
        dialog?.dismiss()
    }

    override fun onBatchClick(dialog: BaseDialog?) {
        // With an empty workModeList nothing is selected or requested, and the dialog just closes.
        if (activity.workModeList.isNotEmpty()) {
            activity.mSelectWorkMode = activity.workModeList[0]
            val deviceId: Long = if (activity.mSelectWorkMode?.deviceId == null) 0 else activity.mSelectWorkMode?.deviceId!!
            activity.getWorkModeList(deviceId)
            activity.mSelectSingleWorkMode = false
        }
        dialog?.dismiss()
    }
}
