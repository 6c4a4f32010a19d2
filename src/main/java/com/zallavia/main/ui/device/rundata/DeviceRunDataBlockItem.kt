package com.zallavia.main.ui.device.rundata

/**
 * One point of a station's EMS run-data block.
 */
class DeviceRunDataBlockItem {
    var name: String? = null
    var property: String? = null
    var `val`: String? = null
    var desp: String? = null
}
