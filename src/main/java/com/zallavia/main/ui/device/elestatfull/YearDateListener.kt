/*
 * Handles a year picked in the date dialog. A year beyond the limit gets a toast. Otherwise the
 * year is shown, the range spans the whole calendar year, and statistics are requested for it
 * before the dialog closes.
 */
package com.zallavia.main.ui.device.elestatfull

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.device.elestat.ElectStatVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class YearDateListener(private val fragment: ElectStatFullFragment) : DateDialog.OnListener {
    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        val calendarSelect = Calendar.getInstance()
        calendarSelect[Calendar.YEAR] = year
        calendarSelect[Calendar.MONTH] = month - 1
        calendarSelect[Calendar.DAY_OF_MONTH] = day
        val calendarNow = Calendar.getInstance()
        // The limit is one year from now. Only the year is shown, but the picked month and day
        // still count in this comparison.
        calendarNow.add(Calendar.YEAR, 1)
        if (calendarSelect.timeInMillis > calendarNow.timeInMillis) {
            fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        fragment.tvDate?.text = SimpleDateFormat("yyyy", Locale.getDefault()).format(calendarSelect.time)
        fragment.mStartTime = "$year-01-01 00:00:00"
        fragment.mEndTime = "$year-12-31 23:59:59"
        (fragment.mCurrentVM as ElectStatVm).getElectricityStatistics(
            fragment.lifecycleOwner, fragment.mContext, fragment.mDeviceId,
            fragment.mDateType, fragment.mStartTime, fragment.mType
        )
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) { dialog?.dismiss() }
}
