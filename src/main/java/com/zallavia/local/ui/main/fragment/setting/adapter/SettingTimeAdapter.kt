/*
 * Shows each TimeFrameBean as one item_set_time row with a period number, start and end times, and
 * two description tags. The bean's selectIndex controls the tags: 0 highlights the start tag, 1
 * highlights the end tag, and a negative value hides the tag row. Both tags get the same width.
 * That width is either the externally set maxWidth or, after layout, the wider of the two tags.
 */
package com.zallavia.local.ui.main.fragment.setting.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.StringUtils
import com.flyco.roundview.RoundTextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.main.fragment.setting.bean.TimeFrameBean

/**
 * 时间选择适配器
 *
 */
class SettingTimeAdapter(context: Context) : AppAdapter<TimeFrameBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder constructor(var noValue: Boolean = false) : AppViewHolder(R.layout.item_set_time) {
        /**
         * Views are looked up lazily on first access and are nullable, so each later use goes
         * through a safe call.
         */
        private val tvTime: TextView? by lazy { findViewById<TextView>(R.id.tvTime) }
        private val llDesc: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llDesc) }
        private val tvStartDesc: RoundTextView? by lazy { findViewById<RoundTextView>(R.id.tvStartDesc) }
        private val tvEndDesc: RoundTextView? by lazy { findViewById<RoundTextView>(R.id.tvEndDesc) }
        private val tvStartTime: TextView? by lazy { findViewById<TextView?>(R.id.tvStartTime) }
        private val tvEndTime: TextView? by lazy { findViewById<TextView?>(R.id.tvEndTime) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // A null item returns before binding anything.
            if (item == null) return

            tvTime?.text = StringUtils.getString(R.string.电价配置_时段) + (position + 1)
            // For example, -1 hides the row, while 0 or 1 shows it. Any value above 1 also shows
            // it, with neither tag highlighted.
            llDesc?.visibility = if (item.selectIndex < 0) View.GONE else View.VISIBLE
            tvStartDesc?.text = item.startDesc
            tvEndDesc?.text = item.endDesc
            // The selected tag gets the blue background with white text. The other tag keeps the
            // grey background with dark text, so both tags are reset on every bind.
            val startColorResId = if (item.selectIndex == 0) R.color.kh_primary_color_blue_40a4d6 else R.color.text_color_black_dfe5ee
            val startTextColorResId = if (item.selectIndex == 0) R.color.white else R.color.kh_neutral_color_black_3c445e
            val endColorResId = if (item.selectIndex == 1) R.color.kh_primary_color_blue_40a4d6 else R.color.text_color_black_dfe5ee
            val endTextColorResId = if (item.selectIndex == 1) R.color.white else R.color.kh_neutral_color_black_3c445e
            // The background is set through the RoundTextView delegate rather than on the view
            // directly.
            tvStartDesc?.delegate?.setBackgroundColor(ContextCompat.getColor(context, startColorResId))
            tvEndDesc?.delegate?.setBackgroundColor(ContextCompat.getColor(context, endColorResId))
            tvStartDesc?.setTextColor(ContextCompat.getColor(context, startTextColorResId))
            tvEndDesc?.setTextColor(ContextCompat.getColor(context, endTextColorResId))

            tvStartTime?.text = item.startHourStr + ":" + item.startMinStr
            tvEndTime?.text = item.endHourStr + ":" + item.endMinStr

            // A positive maxWidth forces both tags to that width without waiting for layout.
            if (maxWidth > 0) {
                tvStartDesc?.width = maxWidth
                tvEndDesc?.width = maxWidth
            } else {
                // post defers the step until after layout, when measured widths exist. For
                // example, if start is 120 px and end is 150 px, both become 150.
                tvStartDesc?.post {
                    var width = tvStartDesc!!.width
                    val endWidth = tvEndDesc!!.width
                    if (endWidth > width) {
                        width = endWidth
                    }
                    tvStartDesc!!.width = width
                    tvEndDesc!!.width = width
                }
            }
        }
    }

    // 描述标签的固定宽度；为 0 时按起止两个标签中较宽者对齐
    var maxWidth: Int = 0
}
