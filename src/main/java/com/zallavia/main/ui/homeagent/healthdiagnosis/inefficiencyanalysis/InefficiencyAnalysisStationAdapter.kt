/*
 * Shows each ListStationBean by name alone in an item_select_station_or_device row, one station
 * per row; the station id is carried but not displayed.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean

class InefficiencyAnalysisStationAdapter :
    BaseQuickAdapter<ListStationBean, BaseViewHolder>(R.layout.item_select_station_or_device) {

    override fun convert(holder: BaseViewHolder, item: ListStationBean) {
        // A null station name leaves the row blank rather than showing "-".
        holder.setText(R.id.tv_name, item.stationName ?: "")
    }
}
