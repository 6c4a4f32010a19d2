/*
 * Binds each peak-cut period to a list row showing its time range, active and reactive power, and
 * a background colour taken from the item. The row's position decides its corner rounding, bottom
 * margin and divider. Null fields fall back to empty text or 0.0.
 */
package com.zallavia.local.ui.plancurve

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundTextView
import com.hjq.demo.R

class PlanCurveListAdapter : BaseQuickAdapter<PeakCutListBean.PeakCutBean, BaseViewHolder>(
    R.layout.item_plan_curve) {
    override fun convert(holder: BaseViewHolder, item: PeakCutListBean.PeakCutBean) {
        // Stacks the range on three lines, e.g. "08:00\n~\n12:00"; a null time becomes empty text.
        val time = (item.startTime ?: "") + "\n~\n" + (item.endTime ?: "")
        // A null power shows as 0.0, e.g. "...: 0.0kW"; 5.5 gives "...: 5.5kW".
        val activePower = context.resources.getString(R.string.电站详情_有功功率)+": "+(item.activePower?:0.0)+"kW"
        val reactivePower = context.resources.getString(R.string.电站详情_无功功率)+": "+(item.reactivePower?:0.0)+"kVar"
        holder.setText(R.id.tv_plan_curve_time, time)
            .setText(R.id.tv_active_power, activePower)
            .setText(R.id.tv_reactive_power, reactivePower)
        // A single-item list is both first and last, so its time column gets both rounded corners
        // and it has no bottom margin.
        val isFirst = this.getItemPosition(item)==0
        val isLast = this.getItemPosition(item)==itemCount-1
        val mTvCurveTime = holder.getView<RoundTextView>(R.id.tv_plan_curve_time)
        // item.color is resolved as a colour resource id.
        mTvCurveTime.delegate.setBackgroundColor(ContextCompat.getColor(context, item.color))
        // Only the first and last items get rounded corners on the time column
        if (isFirst) {
            mTvCurveTime.delegate.cornerRadius_TL = ConvertUtils.dp2px(8F)
        } else {
            // Reset explicitly because recycled holders may keep a radius set for an earlier first
            // item.
            mTvCurveTime.delegate.cornerRadius_TL = 0
        }
        if(isLast){
            mTvCurveTime.delegate.cornerRadius_BL = ConvertUtils.dp2px(8F)
            // The safe cast skips the margin change if the params are not
            // RecyclerView.LayoutParams; other rows get a 2dp gap below.
            val itemLayoutParams = holder.itemView.layoutParams as? RecyclerView.LayoutParams
            itemLayoutParams?.bottomMargin = 0
        }else{
            mTvCurveTime.delegate.cornerRadius_BL = 0
            val itemLayoutParams = holder.itemView.layoutParams as? RecyclerView.LayoutParams
            itemLayoutParams?.bottomMargin = ConvertUtils.dp2px(2F)
        }
        // The divider is hidden only on the last row.
        holder.setGone(R.id.v_line,isLast)
    }
}
