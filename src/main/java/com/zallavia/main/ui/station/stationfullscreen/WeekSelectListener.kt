/*
 * Applies a week chosen in the week dialog. It stores the selected date and the start and end
 * times on the fragment, shows the range, and reloads statistics with a fixed date type of 1.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.zallavia.main.ui.station.calview.FullWeekSelectDialog

/**
 * desc:周日期监听
 */
class WeekSelectListener(val fragment: StationFullDetailForMicroFragment) :
    FullWeekSelectDialog.OnListener {
    override fun onConfirm(
        dialog: BaseDialog?,
        selectDate: String,
        startDate: String,
        endDate: String
    ) {
        fragment.mWeekDate = selectDate
        fragment.mStartTime = "$startDate 00:00:00"
        fragment.mEndTime = "$endDate 23:59:59"
        // The dialog's date strings are shown as given, e.g. 2024-05-06 ~ 2024-05-12.
        fragment.tvDate?.text = "$startDate ~ $endDate"
        fragment.mCurrentVM.getStationStatistics(
            fragment.lifecycleOwner,
            fragment.mContext,
            fragment.stationId,
            NumberUtil.parseInt(fragment.mType),
            1,
            fragment.mStartTime,
            fragment.mEndTime
        )
        fragment.refreshStationTime()
    }
}
