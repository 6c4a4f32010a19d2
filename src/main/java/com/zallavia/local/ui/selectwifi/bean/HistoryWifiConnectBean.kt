/*
 * Hotspot record with name, password, millisecond saveTime and an optional tip.
 */
package com.zallavia.local.ui.selectwifi.bean

/**
 * 连接过的采集器热点：名称、密码、保存时间；连接失败时 tip 为提示
 */
class HistoryWifiConnectBean {
    var wifiName: String? = null
    var wifiPassword: String? = null
    var saveTime: Long = 0
    var tip: String? = null
}
