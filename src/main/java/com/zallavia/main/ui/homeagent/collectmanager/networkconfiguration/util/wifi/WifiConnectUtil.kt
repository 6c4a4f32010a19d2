package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi

import android.text.TextUtils
import com.zallavia.main.util.AESUtil

/** Which collectors have a WiFi hotspot to configure, and that hotspot's name and password. */
object WifiConnectUtil {

    /** Same rule as the station screens: 12/14-character SNs of the WiFi families, or two 20-character series. */
    @JvmStatic
    fun isWifiDevice(sn: String?): Boolean {
        if (TextUtils.isEmpty(sn)) return false
        val code = sn!!
        val family = if (code.length >= 3) code.substring(1, 3) else ""
        val wifiFamily = family == "47" || family == "48" || family == "4A" || family == "4B"
        return when (code.length) {
            12 -> wifiFamily
            14 -> wifiFamily && (code.substring(3, 4) == "3" || code.substring(3, 4) == "1")
            20 -> code.substring(2, 11).let { it == "160611198" || it == "160611431" }
            else -> false
        }
    }

    /** The collector's own hotspot is "SN_" followed by its SN. */
    @JvmStatic
    fun getCollectWifiName(sn: String?) = "SN_${sn ?: ""}"

    /** Same derivation as the on-site WiFi list uses for "SN_" hotspots. */
    @JvmStatic
    fun getCollectWifiPassword(sn: String?): String {
        val name = getCollectWifiName(sn)
        if (name.length >= 15) {
            val encoded = AESUtil.aesEncoderWifi(name.substring(name.length - 12))
            if (encoded.length > 12) return encoded.substring(0, 12)
        }
        return "admin12345678"
    }
}
