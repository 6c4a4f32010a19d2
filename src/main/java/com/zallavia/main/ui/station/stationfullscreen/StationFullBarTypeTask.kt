/*
 * Waits half a second, picks the bar chart type (the given one, else the first entry of the view
 * model's barTypes, else empty), stores it on the fragment and requests station statistics with
 * the fragment's current date type and range.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.zallavia.main.ui.station.StationVm
import kotlinx.coroutines.delay

class StationFullBarTypeTask(
        private val barType: String,
        private val fragment: StationFullDetailFragment
) {

    suspend fun run() {
        delay(500)
        var type = barType
        if (type.isEmpty()) {
            type = this.fragment.mCurrentVM.barTypes.value?.getOrNull(0)?.type ?: ""
        }
        //设置柱状图类型
        this.fragment.mType = type
        //拉取柱状图数据
        this.fragment.mCurrentVM.getStationStatistics(this.fragment,
                this.fragment.mContext, this.fragment.stationId,
                this.fragment.mDateType, this.fragment.mStartTime, this.fragment.mEndTime,
                true, this.fragment.mType)
    }
}
