/*
 * Each item is one block with a title row and its own rows. The rows are inflated by hand into
 * ll_content rather than by a nested adapter. Each row uses the same layout that
 * StoreSystemBaseInfoAdapter binds.
 */
package com.zallavia.main.ui.storesystem

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * 系统运行信息：每组一个标题，组内逐行显示名称与数值
 */
class StoreSystemMoreInfoAdapter : BaseQuickAdapter<StoreSystemMoreInfoBean, BaseViewHolder>(R.layout.item_store_system_more_info_block) {

    override fun convert(holder: BaseViewHolder, item: StoreSystemMoreInfoBean) {
        holder.setText(R.id.tv_title, item.title ?: "")
        // Only a null title hides the title bar; an empty string keeps an empty bar.
        holder.setGone(R.id.cl_title, item.title == null)
        holder.setGone(R.id.iv_group_more, true)
        val llContent = holder.getView<LinearLayout>(R.id.ll_content)
        // Rows are rebuilt on every bind because the holder may still hold another group's rows.
        llContent.removeAllViews()
        // A null list leaves the block with just its title.
        val rows = item.storeSystemDataList ?: arrayListOf()
        rows.forEachIndexed { index, row ->
            val view = View.inflate(context, R.layout.item_run_data_normal_item, null)
            view.findViewById<AppCompatTextView>(R.id.tv_run_data_title).text = row.title ?: ""
            // Missing content shows "-"; unlike the base info list, no unit is appended.
            view.findViewById<AppCompatTextView>(R.id.tv_run_data_value).text = row.content ?: "-"
            view.findViewById<View>(R.id.iv_more).visibility = View.GONE
            // The last row of each block hides its divider, so a one-row block shows none.
            view.findViewById<View>(R.id.v_line).visibility = if (index == rows.size - 1) View.GONE else View.VISIBLE
            llContent.addView(view)
        }
    }
}
