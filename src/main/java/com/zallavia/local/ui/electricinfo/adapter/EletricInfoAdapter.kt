/*
 * Shows one row per PointBean in a record list. The row title comes from the row position or the
 * item, depending on `type`. The item's value, followed by `unit`, goes in the time field. The
 * content field is always hidden. The divider is hidden on the last row only. Callers set `unit`
 * and `type` on the adapter, and each row reads them when it is bound.
 */
package com.zallavia.local.ui.electricinfo.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.electricinfo.bean.DateType
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean

class EletricInfoAdapter(context: Context) : AppAdapter<PointBean>(context) {

    /**
     * Appended directly after each value with no separator, so a value "12.5" is shown as
     * "12.5kWh".
     */
    var unit = "kWh"

    /**
     * Picks which title rule onBindView applies.
     */
    var type = DateType.MONTH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<PointBean>.AppViewHolder(R.layout.layout_local_record_info_item) {
        private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvContent by lazy { findViewById<TextView>(R.id.tvContent) }
        private val tvTime by lazy { findViewById<TextView>(R.id.tvTime) }
        private val vLine by lazy { findViewById<View>(R.id.vLine) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // 1-based ordinal: position 0 shows 1, position 4 shows 5.
            val time = position + 1
            // True only for the final row, for example position 29 when count is 30.
            val isLast = time == count
            var title = time.toString() + getString(R.string.菜单_日)
            // MONTH keeps the default ordinal-plus-day-string title, YEAR swaps in a translation
            // key built from the ordinal, and TOTAL uses the item's own title (empty when null).
            when(type) {
                DateType.MONTH -> {

                }
                DateType.YEAR -> {
                    title = TranslationUtil.getTranslationkey(time.toString() + "月")
                }
                DateType.TOTAL -> {
                    title = item.title ?: ""
                }
            }
            vLine?.visibility = if (isLast) View.GONE else View.VISIBLE
            tvTitle?.text = title
            tvContent?.visibility = View.GONE
            tvTime?.let {
                // Only a String value is shown; any other type, numbers included, becomes empty
                // and leaves just the unit text.
                it.text = (item.value as? String ?: "") + unit
            }
        }

    }
}
