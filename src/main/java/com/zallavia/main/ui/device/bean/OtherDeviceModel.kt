package com.zallavia.main.ui.device.bean

/**
 * A type of the station's other devices (meters, batteries...), offered by the filter.
 */
class OtherDeviceModel {
    var deviceTypeCode: String? = null
    var deviceTypeName: String? = null
}
