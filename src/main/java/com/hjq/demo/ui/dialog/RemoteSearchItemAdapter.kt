/*
 * Binds each search result to a base_text_item row and shows only the item's name in its text
 * view.
 */
package com.hjq.demo.ui.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * Rows of remote-control items found by a search.
 */
class RemoteSearchItemAdapter : BaseQuickAdapter<RemoteSearchBean, BaseViewHolder>(R.layout.base_text_item) {
    override fun convert(holder: BaseViewHolder, item: RemoteSearchBean) {
        holder.setText(R.id.tv_base_text_item, item.itemName)
    }
}
