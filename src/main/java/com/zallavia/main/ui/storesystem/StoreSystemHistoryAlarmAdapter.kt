/*
 * Extends the real-time alarm binding: super fills the shared views first, then the end time is
 * set.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 历史告警列表：实时告警的各项，外加结束时间
 */
class StoreSystemHistoryAlarmAdapter : StoreSystemRealTimeAlarmAdapter() {

    override fun convert(holder: BaseViewHolder, item: StoreSystemAlarmBean?) {
        super.convert(holder, item)
        holder.setText(R.id.tv_alarm_end_time, item?.end_time ?: "")
        // The end time is hidden while end_time is null or empty, so an active alarm looks like a
        // real-time row.
        holder.setGone(R.id.tv_alarm_end_time, item?.end_time.isNullOrEmpty())
    }
}
