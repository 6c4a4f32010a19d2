package com.zallavia.main.ui.device.other.bean

/**
 * One page of a station's other devices (meters, batteries, environment monitors...).
 */
class OtherDeviceBean {
    var total: Int = 0
    var result: ArrayList<Data>? = null

    class Data {
        var deviceId: Long = 0
        var sn: String? = null
        var deviceName: String? = null
        var deviceTypeName: String? = null
        var deviceModel: String? = null
        var statusCode: Int = 0
        var statusDescription: String? = null
    }
}
