package com.zallavia.main.ui.device.bean

/**
 * A device model or type offered by the list filters: its code and label.
 */
class BaseDeviceType(var typeCode: Int, var typeName: String) {
    var isSelected = false
}
