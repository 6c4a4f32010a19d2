/*
 * Handles a day picked in the date dialog. It rejects dates after tomorrow and shows the chosen
 * day. It then writes whole-day start and end times to the fragment and reloads power list data
 * from those fields before dismissing.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * desc:日日期监听
 */
class DateSelectListener(val fragment: StationFullDetailForMicroFragment) : DateDialog.OnListener {
    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        //判断选择的时间不能大于当前时间
        val calendarSelect = Calendar.getInstance()
        calendarSelect.set(Calendar.YEAR, year)
        // The dialog's month is 1-based but Calendar months start at 0, so March arrives as 3 and
        // is set as 2.
        calendarSelect.set(Calendar.MONTH, month - 1)
        calendarSelect.set(Calendar.DAY_OF_MONTH, day)

        val calendar = Calendar.getInstance()
        // The selected calendar keeps the current time of day, so tomorrow passes this limit and
        // the day after is rejected.
        calendar.add(Calendar.DAY_OF_MONTH, 1) //增加天
        if (calendarSelect.timeInMillis > calendar.timeInMillis) {
            fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }

        fragment.tvDate?.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
            calendarSelect.getTime()
        )
        // Zero-pads to two digits, e.g. month 3 and day 7 become 03 and 07.
        val mm = if (month < 10) "0$month" else month.toString()
        val dd = if (day < 10) "0$day" else day.toString()
        fragment.mStartTime = "$year-$mm-$dd 00:00:00"
        fragment.mEndTime = "$year-$mm-$dd 23:59:59"
        fragment.mCurrentVM.getListPowerData(
            fragment,
            fragment.mContext,
            fragment.stationId,
            fragment.mType,
            fragment.mDateType,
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
