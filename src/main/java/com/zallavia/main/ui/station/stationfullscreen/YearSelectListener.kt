/*
 * Handles a year picked in the date dialog. It rejects dates more than a year ahead and shows the
 * year. It then sets the fragment's range to the whole calendar year and reloads station
 * statistics with a fixed date type of 3.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * desc:年日期监听
 */
class YearSelectListener(val fragment: StationFullDetailForMicroFragment) : DateDialog.OnListener {
    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        //判断选择的时间不能大于当前时间
        val calendarSelect = Calendar.getInstance()
        calendarSelect.set(Calendar.YEAR, year)
        calendarSelect.set(Calendar.MONTH, month - 1)
        calendarSelect.set(Calendar.DAY_OF_MONTH, day)

        val calendar = Calendar.getInstance()
        // The full picked date is compared, so a year is only rejected once its chosen month and
        // day fall after this day next year.
        calendar.add(Calendar.YEAR, 1) //增加年
        if (calendarSelect.timeInMillis > calendar.timeInMillis) {
            fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        fragment.tvDate?.text = SimpleDateFormat("yyyy", Locale.getDefault()).format(
            calendarSelect.getTime()
        )

        // Only the year is used here, so picking 2023 always yields 2023-01-01 00:00:00 to
        // 2023-12-31 23:59:59.
        fragment.mStartTime = "$year-01-01 00:00:00"
        fragment.mEndTime = "$year-12-31 23:59:59"

        fragment.mCurrentVM.getStationStatistics(
            fragment.lifecycleOwner,
            fragment.mContext,
            fragment.stationId,
            NumberUtil.parseInt(fragment.mType),
            3,
            fragment.mStartTime,
            fragment.mEndTime
        )
        dialog?.dismiss()
        fragment.refreshStationTime()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

}
