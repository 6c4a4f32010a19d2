package com.zallavia.main.ui.device.upgrade

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * Single-choice list of upgrade statuses in the upgrade filter.
 */
class StatusAdapter : BaseQuickAdapter<DeviceUpgradeStatusBean, BaseViewHolder>(R.layout.item_grey_select) {

    private var selected = -1

    override fun convert(holder: BaseViewHolder, item: DeviceUpgradeStatusBean) {
        holder.setText(R.id.tv_filter_grey_item, item.name)
        holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item).apply {
            val on = holder.layoutPosition - headerLayoutCount == selected
            setBackgroundResource(if (on) R.drawable.shape_blue_select_8 else R.drawable.shape_item_select_8_selector)
            setTextColor(context.resources.getColor(if (on) R.color.kh_primary_color_blue_1478b0 else R.color.kh_neutral_color_black_3c445e))
        }
    }

    fun selectItem(position: Int) {
        selected = position
    }

    fun unSelectAll() {
        selected = -1
        notifyDataSetChanged()
    }

    /** Code of the chosen status; 1 when none is chosen, as for a chosen item without a code. */
    fun getSelectItem(): Int = data.getOrNull(selected)?.code ?: 1
}
