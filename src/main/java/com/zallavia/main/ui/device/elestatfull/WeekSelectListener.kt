/*
 * Applies a week chosen in the week dialog. It stores the selected value and turns the week's
 * first and last days into full-day start and end times. It then shows the range and reloads
 * statistics.
 */
package com.zallavia.main.ui.device.elestatfull

import com.hjq.base.BaseDialog
import com.zallavia.main.ui.device.elestat.ElectStatVm
import com.zallavia.main.ui.station.calview.FullWeekSelectDialog

class WeekSelectListener(private val fragment: ElectStatFullFragment) : FullWeekSelectDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?, selectDate: String, startDate: String, endDate: String) {
        fragment.mWeekDate = selectDate
        fragment.mStartTime = "$startDate 00:00:00"
        fragment.mEndTime = "$endDate 23:59:59"
        // The label shows both ends, while the request below passes the end time, not the start.
        fragment.tvDate?.text = "$startDate ~ $endDate"
        (fragment.mCurrentVM as ElectStatVm).getElectricityStatistics(
            fragment.lifecycleOwner, fragment.mContext, fragment.mDeviceId,
            fragment.mDateType, fragment.mEndTime, fragment.mType
        )
    }
}
