/*
 * Binds each time range to a list row that shows its 1-based number, its start and end time, and a
 * two-choice type selector whose labels depend on modeType. Clicks on the delete, add, time and
 * type views are registered so the owner can handle them through child-click callbacks.
 */
package com.zallavia.main.ui.device.workmode

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean

/**
 * modeType 0 and 1 pick two different label pairs for the type choices, 2 hides both choices, and
 * any other value leaves the layout's text.
 */
class TimeRangeAdapter(private var modeType: Int) :
    BaseQuickAdapter<TimeRangeBean, BaseViewHolder>(R.layout.item_time_range_peek) {

    init {
        addChildClickViewIds(
            R.id.iv_time_range_delete,
            R.id.iv_time_range_add,
            R.id.tv_time_range_start,
            R.id.tv_time_range_end,
            R.id.tv_time_range_peek,
            R.id.tv_time_range_valley
        )
    }

    override fun convert(holder: BaseViewHolder, item: TimeRangeBean) {
        holder.getView<AppCompatTextView>(R.id.tv_time_range_title).text =
            "${context.getString(R.string.电价配置_时段)} ${holder.adapterPosition + 1}"
        holder.setText(R.id.tv_time_range_start, item.startTime)
        holder.setText(R.id.tv_time_range_end, item.endTime)
        // timeType 0 selects the first choice and 1 selects the second; any other value leaves
        // both unselected.
        holder.getView<AppCompatTextView>(R.id.tv_time_range_peek).isSelected = item.timeType == 0
        holder.getView<AppCompatTextView>(R.id.tv_time_range_valley).isSelected = item.timeType == 1
        when (modeType) {
            0 -> {
                holder.setText(
                    R.id.tv_time_range_peek,
                    context.resources.getString(R.string.工作模式_峰)
                )
                holder.setText(
                    R.id.tv_time_range_valley,
                    context.resources.getString(R.string.工作模式_谷)
                )
            }
            1 -> {
                holder.setText(
                    R.id.tv_time_range_peek,
                    context.resources.getString(R.string.工作模式_充)
                )
                holder.setText(
                    R.id.tv_time_range_valley,
                    context.resources.getString(R.string.工作模式_放)
                )
            }
            // Nothing in this class makes these views visible again, which holds up under row
            // recycling because modeType is never reassigned here.
            2 -> {
                holder.getView<AppCompatTextView>(R.id.tv_time_range_peek).visibility = View.GONE
                holder.getView<AppCompatTextView>(R.id.tv_time_range_valley).visibility = View.GONE
            }
        }
    }
}
