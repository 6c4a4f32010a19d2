package com.zallavia.local.util.wifi.bean

/**
 * 设备离线通知：type 1 倒计时中（second 为剩余秒数，wifiName 为原热点），2 已离线
 */
class DeviceOfflineBean(val type: Int, val second: Int, val wifiName: String? = null)
