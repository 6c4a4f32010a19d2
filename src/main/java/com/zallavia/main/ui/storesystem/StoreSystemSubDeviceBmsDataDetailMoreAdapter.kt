/*
 * Shows one BMS pack row, a list of strings, as its number and then its value.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 单设备-BMS数据详情：一个电池包的各行（编号、数值）
 */
class StoreSystemSubDeviceBmsDataDetailMoreAdapter : BaseQuickAdapter<ArrayList<String>, BaseViewHolder>(R.layout.item_bms_data_detail_more) {

    override fun convert(holder: BaseViewHolder, item: ArrayList<String>) {
        // getOrNull blanks any cell a short row lacks, so a one-element row shows its number and
        // an empty value.
        holder.setText(R.id.tv_number, item.getOrNull(0) ?: "")
        holder.setText(R.id.tv_voltage, item.getOrNull(1) ?: "")
    }
}
