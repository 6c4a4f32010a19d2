/*
 * Binds run-data points to name and value rows, and the more arrow is hidden on every row.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 单设备运行数据：点位名称与当前值
 */
class StoreSystemSubDeviceDataAdapter : BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.item_run_data_normal_item) {

    override fun convert(holder: BaseViewHolder, item: Any?) {
        // An item of any other type leaves the row unbound.
        val point = item as? StoreSystemSubDeviceRunDataBean.StoreSystemSubDeviceRunDataPoint ?: return
        holder.setText(R.id.tv_run_data_title, point.point_name ?: "")
        holder.setText(R.id.tv_run_data_value, point.`val` ?: "-")
        holder.setGone(R.id.iv_more, true)
        // With 5 items, position 4 equals size minus 1, so only the last row hides its divider.
        holder.setGone(R.id.v_line, holder.layoutPosition == data.size - 1)
    }
}
