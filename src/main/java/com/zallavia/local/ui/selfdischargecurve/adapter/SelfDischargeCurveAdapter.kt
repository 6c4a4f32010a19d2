/*
 * Binds each BattterTimeData row to a date label built from its year and two-digit month, and to
 * its data value followed by the adapter's unit, hiding the separator line under the final row
 * only.
 */
package com.zallavia.local.ui.selfdischargecurve.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.selfdischargecurve.bean.BattterTimeData
import java.text.DecimalFormat

class SelfDischargeCurveAdapter(context : Context) : AppAdapter<BattterTimeData>(context) {
    /**
     * Added to the end of every bound value, so set it before rows are bound.
     */
    var unit = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_self_discharge_curve) {
        private val tvDate: TextView? by lazy { findViewById(R.id.tv_date) }
        private val tvNumber: TextView? by lazy { findViewById(R.id.tv_number) }
        private val vLine: View? by lazy { findViewById(R.id.v_line) }
        /**
         * Pads the month to two digits, so month 3 shows as "03".
         */
        val decimalFormart = DecimalFormat("00")
        override fun onBindView(position: Int) {
            val value = getItem(position)
            // True only for the final row: with 4 items, position 3 gives 3 + 1 == 4.
            val isLast = getCount() == position + 1
            vLine?.visibility = if (isLast) View.GONE else View.VISIBLE
            tvDate?.run {
                val month = value.year.toString() + "." + decimalFormart.format(value.month)
                text = month
            }
            tvNumber?.run {
                text = value.data.toString() + unit
            }

        }

    }
}
