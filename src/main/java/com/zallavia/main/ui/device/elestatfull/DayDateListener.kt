/*
 * Handles a day picked in the date dialog. A date past the limit gets a toast and nothing else
 * happens. Otherwise the date is shown, the fragment gets a whole-day start and end time, and the
 * view model is asked for that day's statistics before the dialog closes.
 */
package com.zallavia.main.ui.device.elestatfull

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.device.elestat.ElectStatVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DayDateListener(private val fragment: ElectStatFullFragment) : DateDialog.OnListener {
    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        val calendarSelect = Calendar.getInstance()
        calendarSelect[Calendar.YEAR] = year
        calendarSelect[Calendar.MONTH] = month - 1
        calendarSelect[Calendar.DAY_OF_MONTH] = day
        val calendarNow = Calendar.getInstance()
        // The limit is one day from now. The selected calendar keeps the current time of day, so a
        // date two days ahead is rejected.
        calendarNow.add(Calendar.DAY_OF_MONTH, 1)
        if (calendarSelect.timeInMillis > calendarNow.timeInMillis) {
            fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        fragment.tvDate?.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendarSelect.time)
        // month is 1-based here, so month 3 and day 5 become "-03-05" in the stored times.
        val sMonth = if (month < 10) "0$month" else "$month"
        val sDay = if (day < 10) "0$day" else "$day"
        fragment.mStartTime = "$year-$sMonth-$sDay 00:00:00"
        fragment.mEndTime = "$year-$sMonth-$sDay 23:59:59"
        (fragment.mCurrentVM as ElectStatVm).getElectricityStatistics(
            fragment, fragment.mContext, fragment.mDeviceId, 0,
            fragment.mStartTime, fragment.mType
        )
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) { dialog?.dismiss() }
}
