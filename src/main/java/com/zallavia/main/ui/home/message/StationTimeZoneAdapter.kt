/*
 * List adapter showing one item_station_time_zone row per station of a time zone group, with its
 * name and its time zone.
 */
package com.zallavia.main.ui.home.message

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.home.message.StationTimeZoneBean.StationTimeZoneOutput.StationGroupOffset

/**
 * The stations of one time-zone group, each with its time zone.
 */
class StationTimeZoneAdapter : BaseQuickAdapter<StationGroupOffset, BaseViewHolder>(R.layout.item_station_time_zone) {
    override fun convert(holder: BaseViewHolder, item: StationGroupOffset) {
        // A null name or time zone shows as "-", so a missing value shows a dash rather than
        // nothing.
        holder.setText(R.id.tv_station_name, item.stationName ?: "-")
        holder.setText(R.id.tv_time_zone, item.timeZone ?: "-")
    }
}
