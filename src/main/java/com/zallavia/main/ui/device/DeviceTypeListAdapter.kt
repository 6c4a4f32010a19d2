package com.zallavia.main.ui.device

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.bean.BaseDeviceType

/**
 * Single-choice list of device types or models in the filter dialogs. currentTypeName remembers
 * the chosen name so the choice survives a reload of the list.
 */
class DeviceTypeListAdapter : BaseQuickAdapter<BaseDeviceType, BaseViewHolder>(R.layout.item_grey_select) {

    @set:JvmName("changeCurrentTypeName")
    var currentTypeName: String? = null

    override fun convert(holder: BaseViewHolder, item: BaseDeviceType) {
        holder.setText(R.id.tv_filter_grey_item, item.typeName)
        holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item).apply {
            if (item.isSelected) {
                setBackgroundResource(R.drawable.shape_blue_select_8)
                setTextColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0))
            } else {
                setBackgroundResource(R.drawable.shape_item_select_8_selector)
                setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
            }
        }
    }

    fun setCurrentTypeName(name: String?) {
        currentTypeName = name
    }

    fun setSelect(position: Int) {
        data.forEachIndexed { index, type -> type.isSelected = index == position }
        notifyDataSetChanged()
    }

    /** Selects the row with this name, or none. */
    fun setSelect(name: String?) = setSelect(data.indexOfFirst { it.typeName == name })

    fun setUnSetlect() = setSelect(-1)
}
