package com.zallavia.main.ui.device.bean

/**
 * A remote setting made of several points written together (e.g. the system date and time);
 * permission 2 means writable, isShutdown that the device must be off for it to take effect.
 */
class DeviceMutiSettingItem {
    var property: String? = null
    var remark: String? = null
    var permission: Int = 0
    var isShutdown: Boolean = false
    var pointList: ArrayList<DeviceSettingItemData> = ArrayList()
}
