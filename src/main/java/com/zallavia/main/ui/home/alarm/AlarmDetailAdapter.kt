package com.zallavia.main.ui.home.alarm

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * The advices of an alarm's detail, one line each.
 */
class AlarmDetailAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_alarm_detail) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_advice, item)
    }
}
