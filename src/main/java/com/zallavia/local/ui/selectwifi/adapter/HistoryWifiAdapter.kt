/*
 * Binds each HistoryWifiConnectBean into a layout_history_connect_item row that shows its wifiName
 * as the title and a divider under every row except the last.
 */
package com.zallavia.local.ui.selectwifi.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.selectwifi.bean.HistoryWifiConnectBean

class HistoryWifiAdapter(context: Context) : AppAdapter<HistoryWifiConnectBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_history_connect_item) {
        private val vLine by lazy { findViewById<View?>(R.id.v_line) }
        private val tvTitle by lazy { findViewById<TextView?>(R.id.tv_title) }
        override fun onBindView(position: Int) {
            val historyWifiConnectBean = getItem(position)
            // The divider shows only while a later row exists: with count 3, positions 0 and 1
            // show it and position 2 hides it.
            vLine?.visibility = if (count > position + 1) View.VISIBLE else View.GONE
            tvTitle?.text = historyWifiConnectBean.wifiName
        }
    }
}
