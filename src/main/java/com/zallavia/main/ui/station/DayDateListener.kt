/*
 * Handles a day picked in the date dialog. A date past the allowed limit only shows a toast.
 * Otherwise the fragment's date label and full-day time range are set, that day's statistics are
 * requested, the dialog is dismissed and the fragment's time display is refreshed.
 */
package com.zallavia.main.ui.station

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DayDateListener(private val fragment: StationMoreDetailFragment) :
        DateDialog.OnListener {


    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        val selectCalendar = Calendar.getInstance()
        selectCalendar.set(Calendar.YEAR, year)
        // Calendar months are zero-based and the dialog's month is one-based, so month 3 becomes
        // index 2.
        selectCalendar.set(Calendar.MONTH, month - 1)
        selectCalendar.set(Calendar.DAY_OF_MONTH, day)

        val currentCalendar = Calendar.getInstance()
        // The limit is now plus one day, so a pick is refused only when it lies later than this
        // moment tomorrow.
        currentCalendar.add(Calendar.DAY_OF_MONTH, 1)

        if (selectCalendar.timeInMillis > currentCalendar.timeInMillis) {
            ToastUtils.showShort(fragment.getString(R.string.提示_时间不能晚于当前时间))
            return
        }

        fragment.tvDate?.let {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            it.text = sdf.format(selectCalendar.time)
        }

        // Pads to two digits, e.g. month 3 and day 7 give "03" and "07" in both range strings.
        val month1 = if (month < 10) "0$month" else "$month"
        val day1 = if (day < 10) "0$day" else "$day"
        fragment.mStartTime = "$year-$month1-$day1 00:00:00"
        fragment.mEndTime = "$year-$month1-$day1 23:59:59"
        // Passes 0 and the curve default; the week, month and year listeners pass 1, 2 and 3 with
        // the bar default.
        fragment.mCurrentVM.getStationStatistics(
                fragment.lifecycleOwner,
                fragment.mContext, fragment.stationId, 0, fragment.mStartTime,
                fragment.mEndTime, false,
                fragment.mDefaultCurve
        )
        dialog?.dismiss()
        fragment.refreshStationTime()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
