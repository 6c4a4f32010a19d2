package com.zallavia.main.ui.device.battery

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * A battery's run data, one "name: value unit" row each; the last row has no divider.
 */
class BatteryRunDataAdapter :
    BaseQuickAdapter<BatteryInfoBean.RunDataItem, BaseViewHolder>(R.layout.item_run_data_normal_item) {

    override fun convert(holder: BaseViewHolder, item: BatteryInfoBean.RunDataItem) {
        holder.setText(R.id.tv_run_data_title, item.name)
        holder.setText(R.id.tv_run_data_value, "${item.value ?: "-"} ${item.unit ?: ""}")
        holder.setGone(R.id.v_line, holder.layoutPosition - headerLayoutCount == data.size - 1)
    }
}
