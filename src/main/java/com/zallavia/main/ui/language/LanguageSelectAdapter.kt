/*
 * Binds each LanguageBean to a row that shows its name and a radio button reflecting its check
 * flag; the helper methods rewrite the flags and rebind the whole list.
 */
package com.zallavia.main.ui.language

import androidx.appcompat.widget.AppCompatRadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * @desc：语言选择adapter
 */
class LanguageSelectAdapter : BaseQuickAdapter<LanguageBean, BaseViewHolder>(
    R.layout.item_language_use,
) {
    override fun convert(holder: BaseViewHolder, item: LanguageBean) {
        item.languageName?.let {
            holder.setText(R.id.tv_language_name, it)
        }
        holder.getView<AppCompatRadioButton>(R.id.rb_language_use).isChecked = item.check

    }

    /**
     * Keeps a single selection by clearing every flag before setting the one at pos; a pos outside
     * the data throws.
     */
    fun setCheck(pos: Int) {
        for (item in data) {
            item.check = false
        }
        data[pos].check = true
        notifyDataSetChanged()
    }

    fun setAllUnCheck() {
        for (item in data) {
            item.check = false
        }
        notifyDataSetChanged()
    }
}
