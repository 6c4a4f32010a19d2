/*
 * Binds each filter bean's name and isSelect flag to a row's text view. The selection methods
 * rewrite every bean's flag and then redraw the whole list.
 */
package com.hjq.demo.ui.dialog

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.storesystem.StoreSystemAlarmFilterBean

/**
 * Filter choices of which at most one is selected.
 */
class ItemSelectAdapter : BaseQuickAdapter<StoreSystemAlarmFilterBean, BaseViewHolder>(R.layout.item_grey_select) {

    override fun convert(holder: BaseViewHolder, item: StoreSystemAlarmFilterBean) {
        val textView = holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item)
        textView.text = item.name
        textView.isSelected = item.isSelect
    }

    fun setSelect(position: Int) {
        // A position outside the list clears every item.
        data.forEachIndexed { index, bean -> bean.isSelect = index == position }
        notifyDataSetChanged()
    }

    fun setSelectById(id: Int) {
        // Every bean with that id is selected, and an id with no match clears all of them.
        data.forEach { it.isSelect = it.id == id }
        notifyDataSetChanged()
    }

    fun unSelectAll() {
        data.forEach { it.isSelect = false }
        notifyDataSetChanged()
    }
}
