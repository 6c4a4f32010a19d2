/*
 * Handles a month picked in the date dialog. It rejects dates more than a month ahead and shows
 * the year and month. It then sets the fragment's range from the first to the last day of that
 * month and reloads station statistics.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * desc:年月日期监听
 */
class MonthSelectListener(val fragment: StationFullDetailForMicroFragment) : DateDialog.OnListener {
    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        //判断选择的时间不能大于当前时间
        val calendarSelect = Calendar.getInstance()
        calendarSelect.set(Calendar.YEAR, year)
        calendarSelect.set(Calendar.MONTH, month - 1)
        calendarSelect.set(Calendar.DAY_OF_MONTH, day)

        val calendar = Calendar.getInstance()
        // The picked day is still set, so the limit compares that exact date against the same day
        // next month.
        calendar.add(Calendar.MONTH, 1) //增加月
        if (calendarSelect.timeInMillis > calendar.timeInMillis) {
            fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        fragment.tvDate?.text = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(
            calendarSelect.getTime()
        )

        // Month 4 of 2024 gives 2024-04-01 00:00:00 to 2024-04-30 23:59:59, with the end day taken
        // from CalendarUtil's day count.
        val mm = if (month < 10) "0$month" else month.toString()
        fragment.mStartTime = "$year-$mm-01 00:00:00"
        fragment.mEndTime =
            "$year-$mm-${CalendarUtil.getMonthDaysCount(year, month)} 23:59:59"
        // Unlike the day listener, this passes lifecycleOwner and a fixed date type of 2 instead
        // of the fragment's mDateType.
        fragment.mCurrentVM.getStationStatistics(
            fragment.lifecycleOwner,
            fragment.mContext,
            fragment.stationId,
            NumberUtil.parseInt(fragment.mType),
            2,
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
