/*
 * Handles a month picked in the date dialog. A month beyond the limit gets a toast. Otherwise the
 * month is shown, and the fragment's range runs from the first to the last day of that month.
 * Statistics are then requested for it and the dialog closes.
 */
package com.zallavia.main.ui.device.elestatfull

import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.device.elestat.ElectStatVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MonthDateListener(private val fragment: ElectStatFullFragment) : DateDialog.OnListener {
    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        val calendarSelect = Calendar.getInstance()
        calendarSelect[Calendar.YEAR] = year
        calendarSelect[Calendar.MONTH] = month - 1
        calendarSelect[Calendar.DAY_OF_MONTH] = day
        val calendarNow = Calendar.getInstance()
        // The limit is one month from now. The picked day and the current time of day are part of
        // the comparison.
        calendarNow.add(Calendar.MONTH, 1)
        if (calendarSelect.timeInMillis > calendarNow.timeInMillis) {
            fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        fragment.tvDate?.text = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendarSelect.time)
        val m = if (month < 10) "0$month" else "$month"
        fragment.mStartTime = "$year-$m-01 00:00:00"
        // The last day comes from the month's day count, so a 30-day month ends on day 30. month
        // stays 1-based, as passed in.
        fragment.mEndTime = "$year-$m-${CalendarUtil.getMonthDaysCount(year, month)} 23:59:59"
        (fragment.mCurrentVM as ElectStatVm).getElectricityStatistics(
            fragment.lifecycleOwner, fragment.mContext, fragment.mDeviceId,
            fragment.mDateType, fragment.mStartTime, fragment.mType
        )
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) { dialog?.dismiss() }
}
