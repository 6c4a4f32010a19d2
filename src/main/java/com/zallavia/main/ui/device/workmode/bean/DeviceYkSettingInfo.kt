package com.zallavia.main.ui.device.workmode.bean

/**
 * One remote-setting (YK) point of a device as the server sends it: its value, display name,
 * remark, allowed range ("min-max") and unit.
 */
class DeviceYkSettingInfo {
    var name: String? = null
    var value: String? = null
    var remark: String? = null
    var range: String? = null
    var unit: String? = null
}
