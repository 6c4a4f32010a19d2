/*
 * Both the list and its entries may be null; rssi is text.
 */
package com.zallavia.local.ui.changewifi.bean

/**
 * 采集器扫描到的路由列表（/wifiscan.cgi）
 */
class WifiScanBean {
    var ap: MutableList<WifiAp?>? = null

    class WifiAp {
        var ssid: String? = null
        var rssi: String? = null
    }
}
