/*
 * Draws the month column of the tiered-price screen as a list of DateGroup rows. Each row's height
 * is a twelfth of rvHeight plus a small extra. Its background colour shows the row's group state:
 * gray for groupId -1, blue for the group in mCurrentGroup, green when complete, and red
 * otherwise. The last row gets bottom-cornered drawables and no bottom margin. Callers set
 * mCurrentGroup and then call notifyDataSetChanged so every row recolours.
 */
package com.zallavia.main.ui.home.priceconfig

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class MonthMenuAdapter :
    BaseQuickAdapter<DateGroup, BaseViewHolder>(R.layout.item_electricity_month_menu) {

    /**
     * Total list height in pixels, 140dp by default; a caller with a different list height must
     * set it before rows bind.
     */
    var rvHeight = SizeUtils.dp2px(140F).toFloat()
    /**
     * Starts at -99 so that no row reads as the current group until a caller selects one.
     */
    var mCurrentGroup = -99

    override fun convert(holder: BaseViewHolder, item: DateGroup) {
        val tvMonth = holder.getView<AppCompatTextView>(R.id.tv_elec_step_item_month)
        val llBg = holder.getView<LinearLayout>(R.id.llAddTimeTariffDate)
        val cItem = holder.itemView
        // cParams and params are the same object, so a margin set through cParams takes effect
        // whichever order the two assignments come in.
        val cParams = (cItem.layoutParams as ViewGroup.MarginLayoutParams)
        val params = cItem.layoutParams
        // The list height is shared by the twelve months
        val itemHeight = rvHeight / 12
        if (holder.adapterPosition == data.size - 1) {
            llBg.layoutParams.height = itemHeight.toInt() +
                    context.resources.getDimension(R.dimen.dp_2).toInt()
            cParams.bottomMargin = 0
            cItem.layoutParams = params
        } else {
            llBg.layoutParams.height = itemHeight.toInt() +
                    context.resources.getDimension(R.dimen.dp_0_5).toInt()
            cItem.layoutParams = params
            cParams.bottomMargin = context.resources.getDimension(R.dimen.dp_3).toInt()
        }
        // Position 0 is matched first, so when the list has a single row that row gets the "nor"
        // drawable even though it took the last-row height above.
        when (holder.adapterPosition) {
            0 -> {
                // The order of the checks matters: a groupId of -1 stays gray even if it equals
                // mCurrentGroup, and the current group shows blue even when complete. For example,
                // groupId 3 with mCurrentGroup 3 and isComplete true gives blue.
                when {
                    item.groupId == -1 -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_gray_nor_corner_8)
                    }
                    item.groupId == mCurrentGroup -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_blue_nor_corner_8)
                    }
                    item.isComplete -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_green_nor_corner_8)
                    }
                    else -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_red_nor_corner_8)
                    }
                }
            }
            // Only the last row uses the bottom-corner variants; the colour rules are the same as
            // in the other branches.
            data.size - 1 -> {
                when {
                    item.groupId == -1 -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_gray_bottom_corner_8)
                    }
                    item.groupId == mCurrentGroup -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_blue_bottom_corner_8)
                    }
                    item.isComplete -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_green_bottom_corner_8)
                    }
                    else -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_red_bottom_corner_8)
                    }
                }
            }
            else -> {
                when {
                    item.groupId == -1 -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_gray_nor_corner_8)
                    }
                    item.groupId == mCurrentGroup -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_blue_nor_corner_8)
                    }
                    item.isComplete -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_green_nor_corner_8)
                    }
                    else -> {
                        llBg.setBackgroundResource(R.drawable.elec_price_shape_red_nor_corner_8)
                    }
                }
            }
        }
        tvMonth.text = item.month
    }
}
