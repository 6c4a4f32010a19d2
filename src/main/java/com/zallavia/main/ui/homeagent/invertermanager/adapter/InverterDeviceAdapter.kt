/*
 * List of device-type chips whose look follows each bean's isSelected flag. setSelect rewrites
 * every flag and then redraws the list, and convert reads those flags each time it binds a row.
 */
package com.zallavia.main.ui.homeagent.invertermanager.adapter

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.invertermanager.bean.InverterDeviceTypeBean

/** Device types to filter by. */
class InverterDeviceAdapter : BaseQuickAdapter<InverterDeviceTypeBean, BaseViewHolder>(R.layout.item_grey_select) {

    override fun convert(holder: BaseViewHolder, item: InverterDeviceTypeBean) {
        holder.setText(R.id.tv_filter_grey_item, item.deviceTypeName)
        holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item).apply {
            // Both branches set the background and the text color, so a recycled view never keeps
            // the previous row's look.
            if (item.isSelected) {
                setBackgroundResource(R.drawable.shape_blue_select_8)
                setTextColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0))
            } else {
                setBackgroundResource(R.drawable.shape_item_select_8_selector)
                setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
            }
        }
    }

    /** Single choice: only the row at position stays selected. */
    fun setSelect(position: Int) {
        // A position outside the list clears every row; for example, setSelect(-1) leaves nothing
        // selected.
        data.forEachIndexed { index, bean -> bean.isSelected = index == position }
        notifyDataSetChanged()
    }
}
