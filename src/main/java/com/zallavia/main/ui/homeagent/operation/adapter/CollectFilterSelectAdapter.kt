/*
 * Binds single-choice filter options as grey chips, drawing the selected one in blue. Both select
 * methods rewrite every item's isSelected flag so that at most one stays true, then redraw all
 * rows.
 */
package com.zallavia.main.ui.homeagent.operation.adapter

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class CollectFilterSelectAdapter :
    BaseQuickAdapter<CollectFilterSelectBean, BaseViewHolder>(R.layout.item_grey_select) {

    override fun convert(holder: BaseViewHolder, item: CollectFilterSelectBean) {
        holder.setText(R.id.tv_filter_grey_item, item.name)
        holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item)
            .apply {
                if (item.isSelected) {
                    setBackgroundResource(R.drawable.shape_blue_select_8)
                    setTextColor(this@CollectFilterSelectAdapter.context.resources.getColor(R.color.kh_primary_color_blue_1478b0))
                } else {
                    setBackgroundResource(R.drawable.shape_item_select_8_selector)
                    setTextColor(this@CollectFilterSelectAdapter.context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
                }
            }
    }

    fun setSelect(position: Int) {
        for (bean in data) {
            bean.isSelected = false
        }
        // An out-of-range position, such as -1, leaves every option cleared.
        if (position in 0 until data.size) {
            data[position].isSelected = true
        }
        notifyDataSetChanged()
    }

    fun refreshSelect(position: Int) {
        // Gives the same result as setSelect in one pass: with four items, position 2 selects only
        // index 2, and -1 selects none.
        data.forEachIndexed { index, bean ->
            bean.isSelected = index == position
        }
        notifyDataSetChanged()
    }
}
