/*
 * Binds one row per alarm level, showing its count, its share of allCount as a percentage, and a
 * level label with a matching color. allCount must be set, by assignment or setAllCount1, before
 * rows are bound, because convert reads it on every bind. minLength pads shorter counts with
 * trailing spaces. eventLevelCode picks both the label text and the single color applied to the
 * count, the percentage and the level badge.
 */
package com.zallavia.main.ui.home.alarm

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundLinearLayout
import com.hjq.demo.R
import java.math.BigDecimal

class AlarmLevelAdapter  : BaseQuickAdapter<AlarmLevelBean, BaseViewHolder>(R.layout.item_alarm_level) {
    /**
     * Total across all levels; it is the denominator for every row's percentage.
     */
    var allCount: Int  = 0

    /**
     * Target character length for the count text; 0 means no padding.
     */
    var minLength = 0

    override fun convert(holder: BaseViewHolder, item: AlarmLevelBean) {
        // Example: count 3 with allCount 8 gives 37.5; when allCount is 0 this division yields NaN
        // or Infinity, which the next line replaces.
        val value = 100 * (item.count.toDouble()/allCount.toDouble())
        // BigDecimal cannot take NaN or Infinity, so 0.0 is used when allCount is 0; rounding is
        // to one decimal, half up, so 1 of 3 shows 33.3.
        val progressValue = BigDecimal(if (allCount>0){ value }else{0.0}).setScale(1,BigDecimal.ROUND_HALF_UP)
        var itemValue = "${item.count}"

        // pads with one space more than the length difference
        if (minLength > "${item.count}".length){
            (0 .. minLength -"${item.count}".length).forEach {
                itemValue +=" "
            }
        }
        holder.setText(R.id.tv_value, itemValue)
        holder.setText(R.id.tv_value_progress, "${progressValue}%")
        val  ll_level = holder.getView<RoundLinearLayout>(R.id.ll_level)
        // Codes other than 1, 2 and 3 change neither the label nor any color.
        when(item.eventLevelCode){
            //重要
            1 ->{
                holder.setText(R.id.tv_sign_level,context.resources.getString(R.string.告警_重要) )
                holder.setTextColor(R.id.tv_value,ContextCompat.getColor(context,R.color.kh_sub_color_red_f46262) )
                holder.setTextColor(R.id.tv_value_progress,ContextCompat.getColor(context,R.color.kh_sub_color_red_f46262) )
                // The badge color is set through the RoundLinearLayout delegate, not a normal
                // background.
                ll_level.delegate.backgroundColor = ContextCompat.getColor(context,R.color.kh_sub_color_red_f46262)
            }
            //次要
            2 ->{
                holder.setText(R.id.tv_sign_level,context.resources.getString(R.string.告警_次要) )
                holder.setTextColor(R.id.tv_value,ContextCompat.getColor(context,R.color.kh_sub_color_yellow_f4d264) )
                holder.setTextColor(R.id.tv_value_progress,ContextCompat.getColor(context,R.color.kh_sub_color_yellow_f4d264) )
                ll_level.delegate.backgroundColor = ContextCompat.getColor(context,R.color.kh_sub_color_yellow_f4d264)
            }
            //提示
            3 ->{
                holder.setText(R.id.tv_sign_level,context.resources.getString(R.string.告警_提示) )
                holder.setTextColor(R.id.tv_value,ContextCompat.getColor(context,R.color.kh_primary_color_blue_40a4d6) )
                holder.setTextColor(R.id.tv_value_progress,ContextCompat.getColor(context,R.color.kh_primary_color_blue_40a4d6) )
                ll_level.delegate.backgroundColor = ContextCompat.getColor(context,R.color.kh_primary_color_blue_40a4d6)
            }
        }
    }
    /**
     * Only stores the total; rows already bound keep their old percentage until they are bound
     * again.
     */
    fun setAllCount1(count:Int){
        this.allCount = count
    }


}
