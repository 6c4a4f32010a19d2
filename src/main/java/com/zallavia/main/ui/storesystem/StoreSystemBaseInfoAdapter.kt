/*
 * Binds each row as a title and a value, and the value is the raw text followed by its unit.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 储能柜首页运行信息列表：名称与数值（带单位），无值显示 "-"
 */
class StoreSystemBaseInfoAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_run_data_normal_item) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        // The list holds Any, so an item of another type is skipped and its recycled row keeps
        // what it showed before.
        val info = item as? StoreSystemHomePageInfoBean.StoreSystemHomePageInfoData ?: return
        holder.setText(R.id.tv_run_data_title, info.name ?: "")
        // A missing value shows "-" but still gets its unit, e.g. null with unit kW shows "-kW".
        holder.setText(R.id.tv_run_data_value, (info.value ?: "-") + (info.unit ?: ""))
        holder.setGone(R.id.iv_more, true)
        // Only the last row hides its divider.
        holder.setGone(R.id.v_line, holder.layoutPosition == data.size - 1)
    }
}
