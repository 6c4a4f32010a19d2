package com.zallavia.main.ui.device.rundata

/**
 * One group of run data. showType 1 is a card whose dataPoint is a list of points; other types
 * are tables whose dataPoint is an object of rows under the column header.
 */
class DeviceRunDataBlock {
    var groupName: String? = null
    var showType: Int = 0
    var header: ArrayList<String> = ArrayList()
    var dataPoint: Any? = null
}
