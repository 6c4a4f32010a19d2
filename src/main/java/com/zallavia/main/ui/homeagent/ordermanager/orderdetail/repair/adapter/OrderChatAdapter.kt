/*
 * Binds each comment to one text line and a time. The author's name goes before the message when
 * present, and the current time is shown when no date is given.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean

/** The conversation of a work order: who wrote what, and when. */
class OrderChatAdapter : BaseQuickAdapter<OrderDetailBean.Comment, BaseViewHolder>(R.layout.layout_order_detail_comment) {
    override fun convert(holder: BaseViewHolder, item: OrderDetailBean.Comment) {
        val name = item.message?.userName
        // Example: userName "A" and message "ok" give "A: ok"; an empty name gives just "ok".
        holder.setText(R.id.tvContent, if (name.isNullOrEmpty()) item.message?.message ?: "" else "$name: ${item.message?.message ?: ""}")
            .setText(R.id.tvTime, TimeUtils.millis2String(item.date ?: System.currentTimeMillis()))
    }
}
