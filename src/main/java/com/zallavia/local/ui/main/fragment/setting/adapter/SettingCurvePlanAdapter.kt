/*
 * Shows each TimeCurvePlanBean in the adapter's list as one item_set_curve_plan row.
 * onCreateViewHolder makes a new ViewHolder, and onBindView fills the period label, the start and
 * end times and the power and no-power text.
 */
package com.zallavia.local.ui.main.fragment.setting.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.main.fragment.setting.bean.TimeCurvePlanBean

/**
 * 曲线计划配置适配器
 *
 */
class SettingCurvePlanAdapter(context: Context) : AppAdapter<TimeCurvePlanBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder constructor(var noValue: Boolean = false) : AppViewHolder(R.layout.item_set_curve_plan) {
        /**
         * Views are looked up once, on first use, and are nullable, so a missing id skips that
         * field through the safe calls.
         */
        private val tvTime: TextView? by lazy { findViewById<TextView?>(R.id.tvTime) }
        private val tvStartTime: TextView? by lazy { findViewById<TextView?>(R.id.tvStartTime) }
        private val tvEndTime: TextView? by lazy { findViewById<TextView?>(R.id.tvEndTime) }
        private val tvPower: TextView? by lazy { findViewById<TextView?>(R.id.tvPower) }
        private val tvPowerValue: TextView? by lazy { findViewById<TextView?>(R.id.tvPowerValue) }
        private val tvNoPower: TextView? by lazy { findViewById<TextView?>(R.id.tvNoPower) }
        private val tvNoPowerValue: TextView? by lazy { findViewById<TextView?>(R.id.tvNoPowerValue) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // A null item returns before any view is touched.
            if (item == null) return

            // The period number is 1-based: position 0 gives the localized label followed by 1.
            tvTime?.text = StringUtils.getString(R.string.电价配置_时段) + (position + 1)
            // Hour and minute strings are joined exactly as the bean supplies them, with no
            // padding added here.
            tvStartTime?.text = item.startHourStr + ":" + item.startMinStr
            tvEndTime?.text = item.endHourStr + ":" + item.endMinStr
            // Null text becomes an empty string, so a reused row does not keep the previous item's
            // value.
            tvPower?.text = item.powerDesc ?: ""
            tvPowerValue?.text = item.power ?: ""
            tvNoPower?.text = item.noPowerDesc ?: ""
            tvNoPowerValue?.text = item.noPower ?: ""
        }
    }
}
