/*
 * Lists run-data search results by point title.
 */
package com.zallavia.local.ui.morerundata.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 运行数据搜索结果：点的名称
 */
class MoreRunAdapter : BaseQuickAdapter<PointBean, BaseViewHolder>(R.layout.item_local_more_run_filter) {

    override fun convert(holder: BaseViewHolder, item: PointBean) {
        // A missing title is shown as empty text.
        holder.setText(R.id.tvTitle, item.title ?: "")
    }
}
