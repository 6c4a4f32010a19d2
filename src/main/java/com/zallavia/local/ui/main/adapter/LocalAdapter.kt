/*
 * Shows a list of PointBean rows, each with a title, a text value and a divider line. The base
 * adapter asks onCreateViewHolder for each row's holder, and onBindView then fills it from
 * getItem.
 */
package com.zallavia.local.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.util.protocol.analysis.bean.PointBean

class LocalAdapter(context: Context) : AppAdapter<PointBean>(context) { // 覆写此方法 onCreateViewHolder，为列表生成对应的 ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder() // 创建 ViewHolder 并绑定对应的布局
    }

    inner class ViewHolder : AppAdapter<PointBean>.AppViewHolder(R.layout.layout_point_info_item) {
        //每一行的数据布局获取view
        private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val tvValue: TextView? by lazy { findViewById(R.id.tvValue) }
        private val vLine: View? by lazy { findViewById(R.id.vLine) }
        override fun onBindView(position: Int) {
            //每一行的数据布局获取数据
            val data = getItem(position)
            // The divider is hidden only on the final row. With 5 items, position 4 gives 4 + 1 ==
            // 5, so that row's line is GONE. It is set before the null check so rows without data
            // still get the right divider.
            val isLastPosition = position + 1 == getCount()
            vLine?.visibility = if (isLastPosition) View.GONE else View.VISIBLE
            if (data == null) return
            tvTitle?.text = data.title ?: ""
            // Only String values are shown. Any other type clears the text, so a reused row never
            // keeps the previous row's value.
            if (data.value is String) {
                val value = data.value as String?
                tvValue?.text = value ?: ""
            } else {
                tvValue?.text = ""
            }
        }
    }
}
