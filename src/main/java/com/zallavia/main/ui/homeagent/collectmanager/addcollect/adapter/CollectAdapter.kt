package com.zallavia.main.ui.homeagent.collectmanager.addcollect.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * The collector serials entered for a batch add. The serials the server refused are shown in red.
 */
class CollectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_batch_add_collect) {

    // 无法添加的采集器
    var errorResult: List<String> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvSn, item)
            .setTextColor(
                R.id.tvSn, ContextCompat.getColor(
                    context, if (errorResult.contains(item)) R.color.red else R.color.black
                )
            )
    }

    /**
     * The row at position is about to be removed: its serial no longer counts as refused.
     */
    fun moveErrorResult(position: Int) {
        val sn = getItemOrNull(position) ?: return
        if (errorResult.contains(sn)) {
            errorResult = errorResult.filter { it != sn }
        }
    }
}
