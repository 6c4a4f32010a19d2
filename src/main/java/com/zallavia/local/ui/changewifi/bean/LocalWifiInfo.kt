/*
 * All fields are nullable strings, left null when the answer omits them.
 */
package com.zallavia.local.ui.changewifi.bean

/**
 * 采集器当前连接的路由（/stainfo.cgi）：ssid、连接状态、信号、IP
 */
class LocalWifiInfo {
    var ssid: String? = null
    var state: String? = null
    var rssi: String? = null
    var ip: String? = null
}
