package com.zallavia.local.util.wifi.listener

import com.zallavia.local.util.wifi.bean.DeviceBean

/** 只关心设备信息（失败时为 null） */
interface SimpleDeviceListener {
    fun getDevice(bean: DeviceBean?)
}
