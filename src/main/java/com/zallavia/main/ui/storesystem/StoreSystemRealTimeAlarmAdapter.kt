/*
 * Binds each real-time alarm to a list row: name, device and start time come straight from the
 * bean and show empty when null, while alarmLevelName turns the numeric level into a string
 * resource, with a null item or level falling to the hint text.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 实时告警列表：告警名称、等级、设备与发生时间
 */
open class StoreSystemRealTimeAlarmAdapter : BaseQuickAdapter<StoreSystemAlarmBean?, BaseViewHolder>(R.layout.item_store_system_alarm) {

    override fun convert(holder: BaseViewHolder, item: StoreSystemAlarmBean?) {
        holder.setText(R.id.tv_alarm_name, item?.name ?: "")
        holder.setText(R.id.tv_alarm_level, context.getString(alarmLevelName(item?.level)))
        holder.setText(R.id.tv_alarm_device, item?.dev_name ?: "")
        holder.setText(R.id.tv_alarm_start_time, item?.start_time ?: "")
        // Rows of this list never show an end time.
        holder.setGone(R.id.tv_alarm_end_time, true)
    }
}

/**
 * Level 3 important, 4 minor, anything else a hint.
 */
fun alarmLevelName(level: Int?): Int = when (level) {
    3 -> R.string.告警_重要
    4 -> R.string.告警_次要
    else -> R.string.告警_提示
}
