package com.zallavia.main.common.ui.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * The keywords searched before, newest first as the VM gives them.
 */
class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history_keyword) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_search_history_keyword, item)
    }
}
