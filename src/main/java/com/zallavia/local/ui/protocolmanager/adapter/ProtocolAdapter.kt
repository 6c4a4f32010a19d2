/*
 * Binds each LocalProtocol to a list row that shows a device-type header only on rows flagged
 * isTop, a version label and, when present, a formatted save time.
 */
package com.zallavia.local.ui.protocolmanager.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.selectmode.bean.LocalProtocol

class ProtocolAdapter(context: Context) : AppAdapter<LocalProtocol>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_protocol_manager_head_item) {

        private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val tvTime by lazy { findViewById<TextView>(R.id.tvTime) }
        private val tvName by lazy { findViewById<TextView>(R.id.tvName) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            tvName?.text = "" + item.describe
            // The header shows only for group heads; when shown, its top margin is set to dp_5 if
            // the parent lays it out as a LinearLayout.
            tvName?.visibility = if (item.isTop) View.VISIBLE else View.GONE
            val tvName = this.tvName
            if (item.isTop && tvName != null) {
                val layoutParams = tvName.layoutParams
                if (layoutParams is LinearLayout.LayoutParams) {
                    layoutParams.topMargin = tvName.context.resources.getDimensionPixelOffset(R.dimen.dp_5)
                }
            }
            var ver = item.version
            // TextUtils.isEmpty treats null as empty, so version "2.1" with appVersion "7" gives
            // "2.1_7", while a missing or empty appVersion leaves "2.1".
            if (!TextUtils.isEmpty(item.appVersion)) {
                ver = item.version + "_" + item.appVersion
            }
            tvTitle?.text = ver
            // saveTime is taken as epoch milliseconds and formatted with the TimeUtils default
            // pattern; a null value hides the view instead.
            item.saveTime?.let {
                tvTime?.text = TimeUtils.millis2String(it.toLong())
            }

            tvTime?.visibility = if (item.saveTime == null) View.GONE else View.VISIBLE
        }
    }
}
