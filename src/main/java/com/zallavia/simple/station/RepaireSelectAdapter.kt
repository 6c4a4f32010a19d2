package com.zallavia.simple.station

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * The repair reasons offered by the quick repair dialog.
 */
class RepaireSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_repair_select) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_repair_item, item)
    }
}
