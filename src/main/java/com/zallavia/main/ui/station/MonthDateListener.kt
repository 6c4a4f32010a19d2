/*
 * Handles a month picked in the date dialog. A pick past the limit only shows a toast. Otherwise
 * the label shows year and month, and the fragment's range runs from the first day to the month's
 * last day. Statistics for that range are requested, the dialog is dismissed and the time display
 * is refreshed.
 */
package com.zallavia.main.ui.station

import com.blankj.utilcode.util.ToastUtils
import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MonthDateListener(private val fragment: StationMoreDetailFragment) :
        DateDialog.OnListener {

    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        val selectCalendar = Calendar.getInstance()
        selectCalendar.set(Calendar.YEAR, year)
        // Calendar.MONTH is zero-based, hence month - 1. The selected day also fixes the instant
        // used in the limit check below.
        selectCalendar.set(Calendar.MONTH, month - 1)
        selectCalendar.set(Calendar.DAY_OF_MONTH, day)

        val currentCalendar = Calendar.getInstance()
        // The limit is now plus one month; only picks later than that instant are refused.
        currentCalendar.add(Calendar.MONTH, 1)

        if (selectCalendar.timeInMillis > currentCalendar.timeInMillis) {
            ToastUtils.showShort(fragment.getString(R.string.提示_时间不能晚于当前时间))
            return
        }

        fragment.tvDate?.let {
            val sdf = SimpleDateFormat("yyyy-MM", Locale.getDefault())
            it.text = sdf.format(selectCalendar.time)
        }
        // Month 3 becomes "03", so the range starts at "Y-03-01 00:00:00" for year Y.
        val mon = if (month < 10) "0$month" else "$month"

        fragment.mStartTime = "$year-$mon-01 00:00:00"
        // The last day comes from CalendarUtil's day count for this year and month, so the end
        // stamp follows the month's length.
        fragment.mEndTime = "$year-$mon-${
            CalendarUtil.getMonthDaysCount(
                    year,
                    month
            )
        } 23:59:59"

        fragment.mCurrentVM.getStationStatistics(
                fragment.lifecycleOwner,
                fragment.mContext, fragment.stationId, 2, fragment.mStartTime,
                fragment.mEndTime, false,
                fragment.mDefaultBar
        )
        dialog?.dismiss()
        fragment.refreshStationTime()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
