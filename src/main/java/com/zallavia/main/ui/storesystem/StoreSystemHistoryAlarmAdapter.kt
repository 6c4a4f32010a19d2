package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 历史告警列表：告警名称、等级、设备、发生与结束时间
 */
class StoreSystemHistoryAlarmAdapter : BaseQuickAdapter<StoreSystemAlarmBean?, BaseViewHolder>(R.layout.item_store_system_alarm) {

    override fun convert(holder: BaseViewHolder, item: StoreSystemAlarmBean?) {
        holder.setText(R.id.tv_alarm_name, item?.name ?: "")
        holder.setText(R.id.tv_alarm_level, context.getString(alarmLevelName(item?.level)))
        holder.setText(R.id.tv_alarm_device, item?.dev_name ?: "")
        holder.setText(R.id.tv_alarm_start_time, item?.start_time ?: "")
        holder.setText(R.id.tv_alarm_end_time, item?.end_time ?: "")
        holder.setGone(R.id.tv_alarm_end_time, item?.end_time.isNullOrEmpty())
    }
}
