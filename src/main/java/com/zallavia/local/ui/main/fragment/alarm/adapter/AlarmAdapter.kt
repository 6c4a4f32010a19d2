/*
 * Lists alarm points by title, each with a status marker coloured red for YX points in the
 * YX_ALARM_INSIDE group and blue for every other point. Rows are created by onCreateViewHolder and
 * filled in onBindView. The grouping test is the same one AlarmVm.refreshChart uses to count
 * important and common alarms, so the row colours line up with the chart counts.
 */
package com.zallavia.local.ui.main.fragment.alarm.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flyco.roundview.RoundTextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean

class AlarmAdapter(context: Context) : AppAdapter<PointBean>(context) { // 覆写此方法 onCreateViewHolder，为列表生成对应的 ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder() // 创建 ViewHolder 并绑定对应的布局
    }

    inner class ViewHolder : AppAdapter<PointBean>.AppViewHolder(R.layout.layout_alarm_info_item) {
        //每一行的数据布局获取view
        private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val vStatus: RoundTextView? by lazy { findViewById(R.id.vStatus) }
        private val vLine: View? by lazy { findViewById(R.id.vLine) }
        override fun onBindView(position: Int) {
            //每一行的数据布局获取数据
            val data = getItem(position)
            // The divider is hidden only on the last row. With 3 items, position 2 gives 2 + 1 ==
            // 3, so that row's line is GONE.
            val isLastPosition = position + 1 == getCount()
            vLine?.visibility = if (isLastPosition) View.GONE else View.VISIBLE
            // For a null item, the title and marker keep whatever a reused row last showed.
            if (data == null) return
            tvTitle?.text = data.title ?: ""
            // Both branches set a colour, so a reused row never keeps the previous row's colour.
            if (data is YXPointBean && PointUIType.YX_ALARM_INSIDE == data.group) {
                vStatus?.delegate?.setBackgroundColor(ContextCompat.getColor(this@AlarmAdapter.getContext(), R.color.kh_sub_color_red_f46262))
            } else {
                vStatus?.delegate?.setBackgroundColor(ContextCompat.getColor(this@AlarmAdapter.getContext(), R.color.kh_primary_color_blue_40a4d6))
            }
        }
    }
}
