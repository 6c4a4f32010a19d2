/*
 * Renders a vertical list of date ranges into a strip of fixed total height. Each row's height,
 * margin, background shape and background colour depend on the row's position, the selected index,
 * and whether the row's inner time slots end at "2400". convert recomputes the row height from
 * rvHeight and the current list size. It also writes editComplete back onto the item before
 * choosing the colour. mSelectedPosition is set from outside and read by getSelectItem. Colours
 * update only when rows are rebound.
 */
package com.zallavia.main.ui.home.priceconfig

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean

class DateMenuAdapter : BaseQuickAdapter<PriceSettingSetConfigBean, BaseViewHolder>(R.layout.item_electricity_date_menu) {

     /**
      * Index of the highlighted row, defaulting to the first. A value outside 0 until data.size
      * highlights nothing, and getSelectItem then returns null.
      */
     var mSelectedPosition: Int = 0
    /**
     * When true and there are fewer than four rows, one extra share of rvHeight is held back in
     * the height split.
     */
    var hasAddIcon: Boolean = false

    //高度
     var rvHeight = SizeUtils.dp2px(140f).toFloat()

    override fun convert(holder: BaseViewHolder, item: PriceSettingSetConfigBean) {
        //item的高度
        val height = if(data.size < 4){
            // With rvHeight at 140dp and 2 rows, each row gets 70dp. With hasAddIcon set, the
            // divisor becomes 3 and each row gets about 46.7dp.
            if(hasAddIcon){
                rvHeight / (data.size + 1)
            }else{
                rvHeight / data.size
            }
        }else{
            // With four or more rows, every row gets a quarter of rvHeight (35dp at the default),
            // so rows beyond the fourth extend past that height.
            rvHeight / 4
        }
        val itemView = holder.itemView
        // This and the next line refer to the same params object; the cast is there only to reach
        // bottomMargin. It throws if the parent does not supply margin params.
        val marginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        val layoutParams = itemView.layoutParams
        // Most rows give up dp_3 of their share as a bottom gap, so share and gap add back to the
        // same total. Only a last row ending "1231" takes its full share with no gap.
        if(holder.adapterPosition == data.size -1){
            if(item.end == "1231"){
                layoutParams.height = height.toInt()
                marginLayoutParams.bottomMargin = 0
            }else{
                layoutParams.height = (height - context.resources.getDimension(R.dimen.dp_3)).toInt()
                marginLayoutParams.bottomMargin = context.resources.getDimension(R.dimen.dp_3).toInt()
            }
        }else{
            layoutParams.height = (height - context.resources.getDimension(R.dimen.dp_3)).toInt()
            marginLayoutParams.bottomMargin = context.resources.getDimension(R.dimen.dp_3).toInt()
        }
        // Setting the params again makes the view lay out with the new height and margin.
        itemView.layoutParams = layoutParams
        val color = R.color.black
        if(item.data != null){
            //取内层最后一个时段
            item.data?.apply {
                if(this.isNotEmpty()){
                    val priceSettingTimesBean = this.get(this.lastIndex)
                    // editComplete is recomputed on every bind from the last slot's innerEnd. A
                    // null or empty slot list leaves the earlier value as it was.
                    item.editComplete = priceSettingTimesBean.innerEnd == "2400"
                }
            }
        }
        val tvDate = holder.getView<AppCompatTextView>(com.hjq.demo.R.id.tvDate)
        val llDate = holder.getView<LinearLayout>(com.hjq.demo.R.id.llAddTimeTariffDate)
        // The first row rounds its top corners, or all corners if it is the only row and ends
        // "1231". The last row rounds its bottom corners only when it ends "1231", and all other
        // rows are square. For colour, selected (blue) beats complete (green), which beats red.
        if(holder.adapterPosition == 0){
            if(data.size == 1 && item.end == "1231"){
                if(mSelectedPosition == holder.adapterPosition){
                    llDate.setBackgroundResource(R.drawable.elec_price_shape_blue_all_corner_8)
                }else{
                    if(item.data != null && item.editComplete){
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_green_all_corner_8)
                    }else{
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_red_all_corner_8)
                    }
                }
            }else{
                if(mSelectedPosition == holder.adapterPosition){
                    llDate.setBackgroundResource(R.drawable.elec_price_shape_blue_top_corner_8)
                }else{
                    if(item.data != null && item.editComplete){
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_green_top_corner_8)
                    }else{
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_red_top_corner_8)
                    }
                }
            }
        }else if(holder.adapterPosition == data.size - 1) {
            if(item.end == "1231"){
                if(mSelectedPosition == holder.adapterPosition){
                    llDate.setBackgroundResource(R.drawable.elec_price_shape_blue_bottom_corner_8)
                }else{
                    if(item.data != null && item.editComplete){
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_green_bottom_corner_8)
                    }else{
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_red_bottom_corner_8)
                    }
                }
            }else{
                if(mSelectedPosition == holder.adapterPosition){
                    llDate.setBackgroundResource(R.drawable.elec_price_shape_blue_nor_corner_8)
                }else{
                    if(item.data != null && item.editComplete){
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_green_nor_corner_8)
                    }else{
                        llDate.setBackgroundResource(R.drawable.elec_price_shape_red_nor_corner_8)
                    }
                }
            }
        }else{
            if(mSelectedPosition == holder.adapterPosition){
                llDate.setBackgroundResource(R.drawable.elec_price_shape_blue_nor_corner_8)
            }else{
                if(item.data != null && item.editComplete){
                    llDate.setBackgroundResource(R.drawable.elec_price_shape_green_nor_corner_8)
                }else{
                    llDate.setBackgroundResource(R.drawable.elec_price_shape_red_nor_corner_8)
                }
            }
        }
        // start and end are split after their second character, so "0315" and "0630" display as
        // "03/15\n~\n06/30". A string shorter than two characters throws.
        val newStart = item.start.substring(0,2)
        val newStart1= item.start.substring(2)
        val newStart2 = item.end.substring(0,2)
        val newStart3= item.end.substring(2)
        tvDate.text = "${newStart}/${newStart1}\n~\n${newStart2}/${newStart3}"
        tvDate.setTextColor(context.resources.getColor(color))
        tvDate.setTypeface(null,Typeface.NORMAL);

    }

    /**
     * The bounds check covers a stale index after the list shrinks, as well as a negative "no
     * selection" value.
     */
    fun getSelectItem() : PriceSettingSetConfigBean?{
        if(mSelectedPosition >=0 && mSelectedPosition < data.size)
        {
            return data[mSelectedPosition]
        }
        return null
    }
}
