/*
 * Shows pending work orders with their description, station, creation time and executor. Missing
 * values show "-", except the executor, which stays blank. The reply button is hidden when
 * setHideReply(true) was called or when an executor is already named.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderDetailBean

/** Work order rows; the assign button shows on unassigned orders unless hidden. */
class WaitDealOrderAdapter : BaseQuickAdapter<OrderDetailBean, BaseViewHolder>(R.layout.item_agent_wait_deal_order) {
    /**
     * Read at bind time, so a change affects only rows bound afterwards unless the list is
     * refreshed.
     */
    private var hideReply = false

    fun setHideReply(hide: Boolean) {
        hideReply = hide
    }

    override fun convert(holder: BaseViewHolder, item: OrderDetailBean) {
        holder.setText(R.id.tv_agent_order_title, item.describe ?: "-")
            .setText(R.id.tv_agent_order_station, item.stationName ?: "-")
            .setText(R.id.tv_agent_order_time, item.createTime?.let { TimeUtils.millis2String(it) } ?: "-")
            .setText(R.id.tv_agent_order_executor, item.executorName ?: "")
            .setGone(R.id.tvReply, hideReply || !item.executorName.isNullOrEmpty())
    }
}
