/*
 * Applies a week chosen in the week dialog. It stores the chosen week and a range from the start
 * date's first second to the end date's last second. It then labels the date view as "start ~
 * end", requests statistics with 1 and the bar default, and refreshes the time display.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.zallavia.main.ui.station.calview.WeekSelectDialog

class WeekSelectListener(private val fragment: StationMoreDetailFragment) :
        WeekSelectDialog.OnListener {

    override fun onConfirm(
            dialog: BaseDialog?,
            selectDate: String,
            startDate: String,
            endDate: String
    ) {
        // The range strings join the dialog's date strings with fixed times, so no format check
        // happens here.
        fragment.mWeekDate = selectDate
        fragment.mStartTime = "$startDate 00:00:00"
        fragment.mEndTime = "$endDate 23:59:59"

        fragment.tvDate?.let {
            it.text = "$startDate ~ $endDate"
        }

        fragment.mCurrentVM.getStationStatistics(
                fragment.lifecycleOwner,
                fragment.mContext, fragment.stationId, 1, fragment.mStartTime,
                fragment.mEndTime, false,
                fragment.mDefaultBar
        )
        fragment.refreshStationTime()
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }
}
