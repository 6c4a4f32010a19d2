/*
 * Renders each CompanyInfo as a filter chip with its companyName. The row's look follows the
 * item's isSelected flag, which this adapter reads but never changes.
 */
package com.zallavia.main.ui.homeagent.monitor.adapter

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo

/** Agent companies to filter by. */
class AgentNameListAdapter : BaseQuickAdapter<CompanyInfo, BaseViewHolder>(R.layout.item_grey_select) {

    override fun convert(holder: BaseViewHolder, item: CompanyInfo) {
        holder.setText(R.id.tv_filter_grey_item, item.companyName)
        holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item).apply {
            // Each branch sets both the background and the text color; otherwise a reused view
            // holder would keep another row's selected style.
            if (item.isSelected) {
                setBackgroundResource(R.drawable.shape_blue_select_8)
                setTextColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0))
            } else {
                setBackgroundResource(R.drawable.shape_item_select_8_selector)
                setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
            }
        }
    }
}
