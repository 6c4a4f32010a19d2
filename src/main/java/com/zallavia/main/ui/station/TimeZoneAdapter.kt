package com.zallavia.main.ui.station

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R

/** One row per time zone: its description and its GMT offset. */
class TimeZoneAdapter : BaseQuickAdapter<TimeZoneUtil.TimeZoneBean, BaseViewHolder>(R.layout.item_station_time_zone) {

    override fun convert(holder: BaseViewHolder, item: TimeZoneUtil.TimeZoneBean) {
        holder.setText(R.id.tv_station_name, item.desc)
            .setText(R.id.tv_time_zone, item.offset)
    }
}
