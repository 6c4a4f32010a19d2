/*
 * Shows user log records as list rows and numbers each row from a start index that the caller
 * sets. The numbers count up, or down when isReverse is true. The result badge is blue for a zero
 * result and red for any other value. The caller sets startIndex and isReverse, and
 * ViewHolder.onBindView reads them each time it binds a row.
 */
package com.zallavia.local.ui.securityuserlog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.security.UserLogBean

/**
 * desc   : 安规用户记录适配器
 */

class SecurityUserLogAdapter(context: Context) : AppAdapter<UserLogBean>(context) {

    var totalCount = 0 /*总数*/
    var startIndex = 0/*起始索引*/
    var isReverse = false /*是否反向*/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<UserLogBean>.AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<UserLogBean>.AppViewHolder(R.layout.item_user_log) {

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
            // The position is added to or subtracted from the start index depending on direction,
            // so startIndex 24 reversed at position 3 gives 21.
            var index = if (isReverse) {
                (startIndex - position)
            } else {
                (startIndex + position)
            }
            // Shown numbers are one-based, so index 21 is displayed as "22.".
            index += 1

            tvTitle?.text = "${index}." + item.codeDesc()
            tvValue?.text = item.valueDesc()
            tvResult?.text = item.eventResDesc()

            // Only eventRes 0 gets the blue badge, and every other code, negative ones included,
            // gets red.
            val bgColor = if (item.eventRes  == 0) {
                R.color.kh_primary_color_blue_40a4d6
            } else {
                R.color.kh_sub_color_red_f46262
            }
            // A new drawable is built on every bind, so recycled rows never share or keep another
            // row's badge color.
            tvResult?.background = roundDrawable(bgColor)

            tvTime?.text = item.time
            tvSource?.text = item.eventSrcDesc()
            tvUser?.text = item.eventUserDesc()
            tvType?.text = item.eventTypeDesc()
            tvClass?.text = item.eventClassDesc()

            // The divider is hidden only on the row whose position is the last one counted by the
            // adapter.
            vLine?.isVisible = position + 1 != count
        }

        private fun roundDrawable(colorRes: Int) : GradientDrawable {
            return GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The corner radius comes from the dp_4 dimension resource, converted to pixels
                // for the current display.
                cornerRadius = context.resources.getDimension(R.dimen.dp_4)
                setColor(ContextCompat.getColor(context, colorRes))
            }
        }
    }
}
