/*
 * Shows a work order's history as one row per step, each with the step's text and time.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean

/** The steps a work order went through (created, assigned, reported, resolved...). */
class OrderHistoryAdapter : BaseQuickAdapter<OrderDetailBean.Comment, BaseViewHolder>(R.layout.layout_order_detail_comment) {
    /** The order's type ("0" repair, "1"/"2" service), as text. */
    private var type1: String? = null

    fun setType1(type: String) {
        type1 = type
    }

    override fun convert(holder: BaseViewHolder, item: OrderDetailBean.Comment) {
        // Joins the step type and the user's name with a space and skips either when it is null.
        // Type "Assigned" with no user gives "Assigned"; neither gives an empty row text.
        val step = listOfNotNull(item.message?.type, item.message?.userName).joinToString(" ")
        // A missing date shows the current time rather than nothing.
        holder.setText(R.id.tvContent, step)
            .setText(R.id.tvTime, TimeUtils.millis2String(item.date ?: System.currentTimeMillis()))
    }
}
