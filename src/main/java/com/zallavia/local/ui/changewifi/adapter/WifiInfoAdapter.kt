/*
 * Binds a list of scanned Wi-Fi access points to rows that show each network's SSID and a signal
 * icon chosen from its RSSI. The adapter only creates ViewHolder instances. Each holder looks up
 * its title and icon views lazily and fills them in onBindView, skipping null items.
 */
package com.zallavia.local.ui.changewifi.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.hjq.demo.R
import com.hjq.demo.app.AppAdapter
import com.zallavia.local.ui.changewifi.bean.WifiScanBean
import com.zallavia.local.util.wifi.WifiDeviceUtil

class WifiInfoAdapter(context: Context) : AppAdapter<WifiScanBean.WifiAp?>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<WifiScanBean.WifiAp?>.AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.layout_wifi_info_item) {

        private val tvTitle: TextView? by lazy {
            findViewById(R.id.tvTitle)
        }
        private val ivSign: ImageView? by lazy {
            findViewById(R.id.ivSign)
        }

        override fun onBindView(position: Int) {
            val wifiAp = getItem(position)
            if (wifiAp == null) {
                return
            }
            tvTitle?.text = "" + wifiAp.ssid
            // The weakest icon is the default. A level outside 0 to 4 falls into the empty else
            // branch and keeps it, so a level of 5 still shows signal_0.
            var imgSrc: Int = R.mipmap.signal_0
            when (WifiDeviceUtil.getWifiSignLevel(wifiAp.rssi)) {
                0 -> imgSrc = R.mipmap.signal_0
                1 -> imgSrc = R.mipmap.signal_1
                2 -> imgSrc = R.mipmap.signal_2
                3 -> imgSrc = R.mipmap.signal_3
                4 -> imgSrc = R.mipmap.signal_4
                else -> {}
            }
            ivSign?.setImageResource(imgSrc)
        }
    }
}
