/*
 * Binds power schedule log entries into list rows built from item_user_log, filling each text view
 * from the bean's description methods. A row's shown number comes from its position combined with
 * startIndex and isReverse, which the owner sets to match the page on screen. This lets numbering
 * continue across pages or count down. The result label gets a rounded background, blue for an
 * event result of 0 and red otherwise, and the separator line is hidden under the last row.
 */
package com.zallavia.local.ui.powerschedulelog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.security.PowerScheduleLogBean

class PowerScheduleLogAdapter : AppAdapter<PowerScheduleLogBean> {
    constructor(context: Context) : super(context) {}

    var totalCount = 0
    var startIndex = 0
    var isReverse = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.item_user_log) {
        private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val tvResult: TextView? by lazy { findViewById(R.id.tvResult) }
        private val tvValue: TextView? by lazy { findViewById(R.id.tvValue) }
        private val tvTime: TextView? by lazy { findViewById(R.id.tvTime) }
        private val tvSource: TextView? by lazy { findViewById(R.id.tvSource) }
        private val tvUser: TextView? by lazy { findViewById(R.id.tvUser) }
        private val tvClass: TextView? by lazy { findViewById(R.id.tvClass) }
        private val tvType: TextView? by lazy { findViewById(R.id.tvType) }
        private val vLine: View? by lazy { findViewById(R.id.vLine) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // Reverse counting subtracts the position: with startIndex 24 and position 3 the row
            // shows 22 (24 - 3 + 1). Forward with startIndex 20 it shows 24.
            var mPosition = if (isReverse){
                startIndex - position
            }else{
                startIndex + position
            }
            mPosition += 1
            tvTitle?.text = mPosition.toString() + "." + item.codeDesc()
            tvValue?.text = item.valueDesc()
            tvResult?.text = item.eventResDesc()
            val bgColorId =
                if (item.eventRes == 0) R.color.kh_primary_color_blue_40a4d6 else R.color.kh_sub_color_red_f46262
            tvResult?.background = roundDrawable(bgColorId)
            tvTime?.text = item.time
            tvSource?.text = item.eventSrcDesc()
            tvUser?.text = item.eventUserDesc()
            tvType?.text = item.eventTypeDesc()
            tvClass?.text = item.eventClassDesc()
            // Compares against the adapter's current item count, so only the final row drops its
            // divider.
            vLine?.visibility = if (position + 1 == count) View.GONE else View.VISIBLE
        }

        /**
         * A new drawable is built on every bind, with a 4dp corner radius read from resources and
         * the colour resolved against the context.
         */
        private fun roundDrawable(colorId: Int): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = context.resources.getDimension(R.dimen.dp_4)
            drawable.setColor(ContextCompat.getColor(context, colorId))
            return drawable
        }
    }
}
