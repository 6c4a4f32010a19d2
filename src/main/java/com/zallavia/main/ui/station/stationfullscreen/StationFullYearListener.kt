/*
 * Handles the year picker: checks the pick against a limit of one year after now, shows only the
 * year, sets the fragment's range to that whole year and requests bar chart statistics with date
 * type 3, then dismisses the dialog and refreshes the shown time.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.station.StationVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StationFullYearListener(private val fragment: StationFullDetailFragment) : DateDialog.OnListener {

    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        //选中时间判断
        val mSelectDate: Calendar = Calendar.getInstance()
        mSelectDate.set(Calendar.YEAR, year)
        mSelectDate.set(Calendar.MONTH, month - 1)
        mSelectDate.set(Calendar.DATE, day)
        val mCurrentDate: Calendar = Calendar.getInstance()
        // Years up to next year pass the check; later picks only show the toast and leave state
        // unchanged.
        mCurrentDate.add(Calendar.YEAR, 1)
        if (mSelectDate.timeInMillis > mCurrentDate.timeInMillis) {
            this.fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        this.fragment.tvDate?.text = SimpleDateFormat("yyyy", Locale.getDefault())
                .format(mSelectDate.time)
        // Month and day from the dialog only affect the check; the range always spans January 1 to
        // December 31.
        this.fragment.mStartTime = "$year-01-01 00:00:00"
        this.fragment.mEndTime = "$year-12-31 23:59:59"
        //拉取柱状图数据
        this.fragment.mCurrentVM.getStationStatistics(this.fragment.lifecycleOwner,
                this.fragment.mContext, this.fragment.stationId, 3,
                this.fragment.mStartTime, this.fragment.mEndTime, true, this.fragment.mType)
        dialog?.dismiss()
        //刷新界面时间
        this.fragment.refreshStationTime()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
