/*
 * Handles the day picker: rejects days past the allowed limit, writes the day to the date label
 * and the fragment's start and end times, requests power data for that day, then closes the dialog
 * and refreshes the shown time.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.station.StationVm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StationFullDateListener(private val fragment: StationFullDetailFragment) : DateDialog.OnListener {

    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
        //选中时间判断
        val mSelectDate: Calendar = Calendar.getInstance()
        mSelectDate.set(Calendar.YEAR, year)
        // Calendar months are zero-based, so the 1-based dialog month is shifted; the other fields
        // keep the current time of day.
        mSelectDate.set(Calendar.MONTH, month - 1)
        mSelectDate.set(Calendar.DATE, day)
        val mCurrentDate: Calendar = Calendar.getInstance()
        // The limit is now plus one day, so tomorrow still passes while any later day only shows
        // the toast and changes nothing.
        mCurrentDate.add(Calendar.DATE, 1)
        if (mSelectDate.timeInMillis > mCurrentDate.timeInMillis) {
            this.fragment.toast(R.string.提示_时间不能晚于当前时间)
            return
        }
        this.fragment.tvDate?.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(mSelectDate.time)
        val monthStr: String = if (month < 10) {
            "0$month"
        } else {
            "$month"
        }
        val dayStr = if (day < 10) {
            "0$day"
        } else {
            "$day"
        }
        // Padding turns month 3 and day 7 into "03" and "07", and the two strings cover the whole
        // chosen day.
        this.fragment.mStartTime = "$year-$monthStr-$dayStr 00:00:00"
        this.fragment.mEndTime = "$year-$monthStr-$dayStr 23:59:59"
        //拉取功率图数据
        this.fragment.mCurrentVM.getListPowerData(this.fragment,
                this.fragment.mContext, this.fragment.stationId, this.fragment.mDateType,
                this.fragment.mStartTime, this.fragment.mEndTime, this.fragment.mType)
        dialog?.dismiss()
        //刷新界面时间
        this.fragment.refreshStationTime()
    }


    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
