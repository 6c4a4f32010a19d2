package com.zallavia.local.util.wifi.listener

import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean

/** 设备信息、WiFi 切换与离线倒计时 */
interface DeviceListener {
    fun getDevice(bean: DeviceBean?)
    fun changeWifi()
    fun sendDeviceOffline(offlineBean: DeviceOfflineBean)
}
