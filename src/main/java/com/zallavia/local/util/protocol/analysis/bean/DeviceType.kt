package com.zallavia.local.util.protocol.analysis.bean

/** 设备在线状态 */
object DeviceType {
    const val DEVICE_STATUS_ONLINE = 0
}
