package com.zallavia.main.ui.device.rundata

/**
 * One run-data point: name, raw value and, for enumerated points, its description.
 */
open class DeviceRunDataItem {
    var name: String? = null
    var property: String? = null
    var `val`: String? = null
    var desp: String? = null
}
