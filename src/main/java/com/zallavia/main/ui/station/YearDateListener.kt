/*
 * Handles a year picked in the date dialog. A pick more than a year ahead only shows a toast.
 * Otherwise the label shows the year and the range covers January 1 to December 31. Statistics are
 * requested with 3 and the bar default, the dialog is dismissed and the time display is refreshed.
 */
package com.zallavia.main.ui.station

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class YearDateListener(private val fragment: StationMoreDetailFragment) :
        DateDialog.OnListener {

    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        // The full year, month and day are set, so the limit check compares exact instants, not
        // just years.
        val selectCalendar = Calendar.getInstance()
        selectCalendar.set(Calendar.YEAR, year)
        selectCalendar.set(Calendar.MONTH, month - 1)
        selectCalendar.set(Calendar.DAY_OF_MONTH, day)

        val currentCalendar = Calendar.getInstance()
        // The limit is now plus one year; the label and range below use only the year.
        currentCalendar.add(Calendar.YEAR, 1)

        if (selectCalendar.timeInMillis > currentCalendar.timeInMillis) {
            ToastUtils.showShort(fragment.getString(R.string.提示_时间不能晚于当前时间))
            return
        }

        fragment.tvDate?.let {
            val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
            it.text = sdf.format(selectCalendar.time)
        }

        fragment.mStartTime = "$year-01-01 00:00:00"
        fragment.mEndTime = "$year-12-31 23:59:59"
        fragment.mCurrentVM.getStationStatistics(
                fragment.lifecycleOwner,
                fragment.mContext,
                fragment.stationId,
                3,
                fragment.mStartTime,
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
