package com.zallavia.local.util.wifi.bean

/** 离线倒计时状态 */
enum class WifiOfflineDeviceType {
    NONE, COUNTDOWN, DEVICE_OFFLINE
}
