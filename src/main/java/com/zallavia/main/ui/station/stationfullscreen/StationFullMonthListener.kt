/*
 * Handles the month picker: checks the pick against a one-month-ahead limit, shows it as
 * year-month, sets the fragment's range from the first to the last day of that month and requests
 * bar chart statistics with date type 2, then dismisses the dialog and refreshes the shown time.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.station.StationVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StationFullMonthListener(private val fragment: StationFullDetailFragment) : DateDialog.OnListener {

    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        //选中时间判断
        val mSelectDate: Calendar = Calendar.getInstance()
        mSelectDate.set(Calendar.YEAR, year)
        mSelectDate.set(Calendar.MONTH, month - 1)
        mSelectDate.set(Calendar.DATE, day)
        val mCurrentDate: Calendar = Calendar.getInstance()
        // Any month up to one month after now is accepted; later picks only show the toast.
        mCurrentDate.add(Calendar.MONTH, 1)
        if (mSelectDate.timeInMillis > mCurrentDate.timeInMillis) {
            this.fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        this.fragment.tvDate?.text = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                .format(mSelectDate.time)
        val monthStr = if (month < 10) {
            "0$month"
        } else {
            "$month"
        }
        this.fragment.mStartTime = "$year-$monthStr-01 00:00:00"
        // The end day comes from CalendarUtil.getMonthDaysCount with the 1-based month, so the
        // range ends on that month's last day.
        this.fragment.mEndTime = "$year-$monthStr-${CalendarUtil.getMonthDaysCount(year, month)} 23:59:59"
        //拉取柱状图数据
        this.fragment.mCurrentVM.getStationStatistics(this.fragment.lifecycleOwner,
                this.fragment.mContext, this.fragment.stationId, 2,
                this.fragment.mStartTime, this.fragment.mEndTime, true, this.fragment.mType)
        dialog?.dismiss()
        //刷新界面时间
        this.fragment.refreshStationTime()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
