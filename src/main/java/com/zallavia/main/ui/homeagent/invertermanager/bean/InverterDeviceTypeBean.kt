package com.zallavia.main.ui.homeagent.invertermanager.bean

/** A device type to filter the inverter list by; callers use both its fields and its accessors. */
class InverterDeviceTypeBean {
    @JvmField var deviceTypeCode: String? = null
    @JvmField var deviceTypeName: String? = null
    var isSelected = false

    fun getDeviceTypeCode() = deviceTypeCode
    fun setDeviceTypeCode(code: String?) { deviceTypeCode = code }
    fun getDeviceTypeName() = deviceTypeName
    fun setDeviceTypeName(name: String?) { deviceTypeName = name }
}
