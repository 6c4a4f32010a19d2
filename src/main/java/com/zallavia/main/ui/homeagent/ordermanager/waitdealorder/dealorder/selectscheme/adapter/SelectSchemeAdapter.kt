/*
 * Lists suggested fixes, each a cause and an advice, and tints the chosen one blue against white
 * rows. The caller sets selectAdvice and refreshes the rows. setHideSelect(true) keeps every row
 * white, whatever is chosen.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.selectscheme.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean

/** Suggested fixes (cause and advice); one can be chosen unless the choice is hidden. */
class SelectSchemeAdapter : BaseQuickAdapter<OrderDetailBean.Advice, BaseViewHolder>(R.layout.layout_order_detail_advice) {
    var selectAdvice: OrderDetailBean.Advice? = null
    private var hideSelect = false

    fun setHideSelect(hide: Boolean) {
        hideSelect = hide
    }

    override fun convert(holder: BaseViewHolder, item: OrderDetailBean.Advice) {
        holder.setText(R.id.tvReason, item.cause ?: "").setText(R.id.tvScheme, item.advice ?: "")
        // The match uses ==, so it relies on Advice's equals; a null selectAdvice matches no row.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
            if (!hideSelect && item == selectAdvice) R.color.kh_primary_color_blue_40a4d6 else R.color.white))
    }
}
