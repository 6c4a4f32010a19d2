/*
 * Callback pair for a device type read: the type code on success, or failure details.
 */
package com.zallavia.local.ui.devicelist.listener

/**
 * 读取设备类型编码的结果
 */
interface DeviceTypeListener {
    fun onDeviceSuccess(deviceType: String)

    fun onFail(error: String?, e: Exception?)
}
