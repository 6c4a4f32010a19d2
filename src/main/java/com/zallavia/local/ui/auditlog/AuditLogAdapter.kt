/*
 * Binds audit log records into numbered list rows. Each row's number comes from the adapter's own
 * startIndex and isReverse fields as well as its position, so the owner sets those fields to match
 * the page it loaded before the rows bind. The view holder looks up its views lazily once and
 * fills the text from the record's description methods. It colors the result badge by outcome and
 * hides the divider under the last row.
 */
package com.zallavia.local.ui.auditlog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.security.AuditLogBean

class AuditLogAdapter(context: Context) : AppAdapter<AuditLogBean>(context) {

    var startIndex = 0
    var isReverse = false
    var totalCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_audit_log) {
        private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvResult by lazy { findViewById<TextView>(R.id.tvResult) }
        private val tvTime by lazy { findViewById<TextView>(R.id.tvTime) }
        private val tvSource by lazy { findViewById<TextView>(R.id.tvSource) }
        private val tvUser by lazy { findViewById<TextView>(R.id.tvUser) }
        private val tvClass by lazy { findViewById<TextView>(R.id.tvClass) }
        private val tvType by lazy { findViewById<TextView>(R.id.tvType) }
        private val vLine by lazy { findViewById<View>(R.id.vLine) }

        override fun onBindView(position: Int) {
            val item = getItem(position)

            // Worked example: with startIndex 20 in reverse mode, position 0 gives 20 and position
            // 3 gives 17, shown as "21." and "18."; going forward from startIndex 0, position 0
            // shows "1.".
            val pos = if (isReverse) startIndex - position else startIndex + position
            val posStr = pos + 1
            tvTitle?.text = "$posStr." + item.valueDesc() + item.codeDesc()
            tvResult?.text = item.eventResDesc()
            // An eventRes of exactly 0 takes the blue color, and any other value takes red.
            val colorId = if (item.eventRes == 0) R.color.kh_primary_color_blue_40a4d6 else R.color.kh_sub_color_red_f46262
            tvResult?.background = roundDrawable(colorId)
            tvTime?.text = item.time
            tvSource?.text = item.eventSrcDesc()
            tvUser?.text = item.eventUserDesc()
            tvType?.text = item.eventTypeDesc()
            tvClass?.text = item.eventClassDesc()
            vLine?.visibility = if (position + 1 == count) View.GONE else View.VISIBLE
        }

        /**
         * Builds a new rounded rectangle on every bind, with the corner radius read from the dp_4
         * dimension and the color id resolved through the context.
         */
        private fun roundDrawable(color: Int) = GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            this.cornerRadius = context.resources.getDimension(R.dimen.dp_4)
            setColor(ContextCompat.getColor(context, color))
        }
    }
}
