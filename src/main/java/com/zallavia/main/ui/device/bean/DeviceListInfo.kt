/*
 * Holds a device list response, a total count and the result items, each with id, SN, names, type,
 * status and the write and follow flags. Unset fields default to zero, false, null or empty.
 */
package com.zallavia.main.ui.device.bean

/**
 * One page of a station's inverters and storage devices.
 */
class DeviceListInfo {
    var total: Int = 0
    var result: ArrayList<Item> = ArrayList()

    class Item {
        var deviceId: Long = 0
        var sn: String? = null
        var deviceName: String? = null
        var deviceType: String? = null
        var deviceTypeName: String? = null
        var deviceModel: String? = null
        var statusCode: Int = 0
        var statusDescription: String? = null
        var isWpermission: Boolean = false
        var followed: Int = 0
    }
}
