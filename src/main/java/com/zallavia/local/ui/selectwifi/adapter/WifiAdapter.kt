/*
 * Lists Wi-Fi scan results in the same row layout as the history list. Each row is titled by SSID,
 * or by BSSID when the SSID is empty, and shows one of five signal icons in the iv_delete image
 * view. The row's delete word stays hidden.
 */
package com.zallavia.local.ui.selectwifi.adapter

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter

class WifiAdapter(context: Context) : AppAdapter<ScanResult>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_history_connect_item) {
        private val tvTitle by lazy { findViewById<TextView?>(R.id.tv_title) }
        private val ivDelete by lazy { findViewById<ImageView?>(R.id.iv_delete) }
        private val vLine by lazy { findViewById<View?>(R.id.v_line) }
        // The history row's delete word: this list deletes nothing, so it stays hidden here.
        private val tvDelete by lazy { findViewById<View?>(R.id.tv_delete) }
        override fun onBindView(position: Int) {
            // The divider rule is the same as in the history list: only the last row (position
            // count - 1) hides it.
            vLine?.visibility = if (count > position + 1) View.VISIBLE else View.GONE
            tvDelete?.visibility = View.GONE
            val scanResult = getItem(position)
            // An empty or null SSID falls back to the BSSID, so the row still carries a label.
            tvTitle?.text = if (!TextUtils.isEmpty(scanResult.SSID)) {
                scanResult.SSID
            } else {
                scanResult.BSSID
            }
            // The RSSI in dBm is scaled into levels 0 to 4. For example, a strong reading of -50
            // dBm gives 4 and selects signal_4.
            val signal = WifiManager.calculateSignalLevel(scanResult.level, 5)
            // Any value outside 0 to 4 falls back to the signal_0 icon.
            when (signal) {
                0 -> ivDelete?.setImageResource(R.mipmap.signal_0)
                1 -> ivDelete?.setImageResource(R.mipmap.signal_1)
                2 -> ivDelete?.setImageResource(R.mipmap.signal_2)
                3 -> ivDelete?.setImageResource(R.mipmap.signal_3)
                4 -> ivDelete?.setImageResource(R.mipmap.signal_4)
                else -> ivDelete?.setImageResource(R.mipmap.signal_0)
            }

//            0	一点信号也没有
//            1	有一点信号
//            2	信号一般
//            3	信号好
//            4	信号很好
        }
    }
}
