/*
 * Binds each LocalProtocol to a numbered row that reports its update state, choosing the text
 * colour and an optional status icon from the status and showing the item's message or a
 * waiting-for-download text.
 */
package com.zallavia.local.ui.protocolmanager.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus

class UpdateProtocolAdapter(context: Context) : AppAdapter<LocalProtocol>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_protocol_manager_item) {

        private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val ivStatus by lazy { findViewById<ImageView>(R.id.ivStatus) }
        private val tvName by lazy { findViewById<TextView>(R.id.tvName) }

        override fun onBindView(position: Int) {
            val item = getItem(position) ?: return
            val describe = item.describe
            val ver = item.version
            // Numbering is one-based: position 0 with describe "Pump" and version "3" shows
            // "1.Pump 3", and a null version leaves only a trailing space.
            tvTitle?.text = (position + 1).toString() + "." + describe + " " + (ver ?: "")
            // The icon is hidden first so a reused holder does not keep a previous row's icon;
            // only success and failure show it again.
            ivStatus?.visibility = View.GONE
            // This grey stays for any status the when below does not list.
            var color = R.color.kh_neutral_color_black_909cbe
            when (item.status) {
                LocalProtocolStatus.UPDATING,
                LocalProtocolStatus.NO_NEED_UPDATE -> {
                    color = R.color.kh_neutral_color_black_3c445e
                }

                LocalProtocolStatus.UPDATE_SUCCESS -> {
                    color = R.color.kh_primary_color_blue_1478b0
                    ivStatus?.setImageResource(R.drawable.icon_q_zhengchang_n)
                    ivStatus?.visibility = View.VISIBLE
                }

                LocalProtocolStatus.UPDATE_FAIL -> {
                    color = R.color.kh_sub_color_red_f46262
                    ivStatus?.setImageResource(R.drawable.icon_q_yichang_s)
                    ivStatus?.visibility = View.VISIBLE
                }

                else -> {
                }
            }
            val m = item.message
            // A non-null message replaces the waiting text, and its colour follows the status
            // chosen above.
            tvName?.text = m ?: getString(R.string.协议更新_等待下载)
            tvName?.setTextColor(ContextCompat.getColor(context, color))
        }
    }
}
