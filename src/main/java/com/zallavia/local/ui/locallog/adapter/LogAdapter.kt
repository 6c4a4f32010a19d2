/*
 * Binds each LocalLogBean to a list row that shows its time, a title built from its mode and type,
 * and its data text. onCreateViewHolder returns the same row layout for every view type.
 */
package com.zallavia.local.ui.locallog.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.locallog.bean.LocalLogBean
import com.zallavia.local.ui.locallog.bean.LocalType

class LogAdapter (context:Context):AppAdapter<LocalLogBean>(context){
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder:AppViewHolder(R.layout.layout_locao_log_item){
        private val tvTime:TextView? by lazy { findViewById<TextView>(R.id.tvTime) }
        private val tvTitle:TextView? by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvData:TextView? by lazy { findViewById<TextView>(R.id.tvData) }
        override fun onBindView(position: Int) {
            getItem(position)?.let {
                // Formats the millisecond timestamp with the utility library's default date
                // pattern.
                tvTime?.text = TimeUtils.millis2String(it.time)
                var title=it.mode
                // Each of the three known types appends a colon and a type label to the mode. For
                // example, mode "A" with TYPE_LOOP_LOG becomes "A:" plus the loop label. Any other
                // type shows the mode alone.
                title=when (it.type) {
                    LocalType.TYPE_SETTING_LOG -> {"$title:设置指令"}
                    LocalType.TYPE_LOOP_LOG -> {"$title:轮询指令"}
                    LocalType.TYPE_POINT_LOG -> {
                        "$title:点位指令"
                    }
                    else -> {
                        title
                    }
                }
                tvTitle?.text = title
                // A null data field shows as empty text.
                tvData?.text = it.data?:""
            }
        }

    }

}
