/*
 * Binds each Wi-Fi ScanResult to a row of the device-item layout, showing a signal icon, the
 * network name and a single-choice mark. selectName is assigned from outside the adapter. A row
 * shows the selected mark when its displayed name equals selectName.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.adapter

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class WifiAdapter :
    BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.layout_agent_nerword_configuration_device_item) {

    var selectName: String? = null

    override fun convert(holder: BaseViewHolder, item: ScanResult) {
        // calculateSignalLevel buckets the RSSI into levels 0 to 4, and each level picks its icon.
        // Any other value falls back to the level-0 icon.
        val signalIcon: Int = when (WifiManager.calculateSignalLevel(item.level, 5)) {
            1 -> R.mipmap.signal_1
            2 -> R.mipmap.signal_2
            3 -> R.mipmap.signal_3
            4 -> R.mipmap.signal_4
            0 -> R.mipmap.signal_0
            else -> R.mipmap.signal_0
        }
        // This name is both the row text and the value compared with selectName, so selectName
        // must hold the same SSID/BSSID string.
        val name = item.SSID ?: item.BSSID ?: ""
        val selectIcon: Int =  if (selectName == name) R.mipmap.icon_new_danxuan_s else  R.mipmap.icon_new_danxuan_n

        holder.setImageResource(R.id.iv_select, selectIcon)
            .setImageResource(R.id.iv_level, signalIcon)
            .setGone(R.id.iv_level, false)
            .setText(R.id.tv_device, name)
    }
}
