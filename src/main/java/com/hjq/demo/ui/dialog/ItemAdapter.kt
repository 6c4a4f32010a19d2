/*
 * Binds AlarmSelectBean items to text chips and styles each chip as selected or not from the
 * item's own isSelected flag. Each setter first clears every flag, then marks at most one item and
 * redraws the whole list, so one item at most is selected.
 */
package com.hjq.demo.ui.dialog

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class ItemAdapter :
    BaseQuickAdapter<AlarmSelectBean, BaseViewHolder>(R.layout.item_grey_select) {

    var mCurrentPosition = -1
    var mCurrentSelectId: Long = -1

    override fun convert(holder: BaseViewHolder, item: AlarmSelectBean) {

        val filterGreyTextView = holder.getView<AppCompatTextView>(R.id.tv_filter_grey_item)
        filterGreyTextView.text = item.name

        // Only the background and text colour differ between the two states; the name is bound the
        // same way in both.
        if (item.isSelected) {
            filterGreyTextView.setBackgroundResource(R.drawable.shape_blue_select_8)
            filterGreyTextView.setTextColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0))
        } else {
            filterGreyTextView.setBackgroundResource(R.drawable.shape_item_select_8_selector)
            filterGreyTextView.setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
        }
    }

    /**
     * 根据position定位到item
     */
    fun setSelect(position: Int) {
        for (data in data) {
            data.isSelected = false
        }

        // The position must be a valid index into data, or the list access throws after all flags
        // have already been cleared.
        data[position].isSelected = true
        notifyDataSetChanged()
    }


    /**
     * 根据ID定位到item
     */
    fun setSelect(ID: Long) {
        for (data in data) {
            data.isSelected = false
        }

        val findIdIndex = findIdIndex(ID)
        // An ID with no match leaves every item unselected, which gives the same result as
        // setUnSelect.
        if(findIdIndex != -1) {
            data[findIdIndex].isSelected = true
        }
        notifyDataSetChanged()
    }


    /**
     * 全部不选中
     */
    fun setUnSelect() {
        for (data in data) {
            data.isSelected = false
        }
        notifyDataSetChanged()
    }


    /**
     * A linear scan that returns the index of the first item with this id, or -1 if none matches.
     * For ids [7, 9, 9], searching for 9 returns 1.
     */
    fun findIdIndex(ID: Long):Int {
        var index = 0
        for (alarmSelectBean in data) {
            if (alarmSelectBean.id == ID) {
                return index
            }
            index++
        }

        return -1
    }
}
