/*
 * Receives the chosen week, stores its selection string and a full-day range from start date to
 * end date on the fragment, shows the range in the label and requests bar chart statistics with
 * date type 1.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.ui.station.calview.FullWeekSelectDialog

class StationFullWeekListener(private val fragment: StationFullDetailFragment) : FullWeekSelectDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?, selectDate: String, startDate: String, endDate: String) {
        this.fragment.mWeekDate = selectDate
        this.fragment.mStartTime = "$startDate 00:00:00"
        this.fragment.mEndTime = "$endDate 23:59:59"
        // Unlike the day, month and year handlers, this one does not dismiss the dialog.
        this.fragment.tvDate?.text = "$startDate ~ $endDate"
        //拉取柱状图数据
        this.fragment.mCurrentVM.getStationStatistics(this.fragment.lifecycleOwner,
                this.fragment.mContext, this.fragment.stationId,
                1, this.fragment.mStartTime, this.fragment.mEndTime, true, this.fragment.mType)
        //刷新界面时间
        this.fragment.refreshStationTime()
    }
}
