package com.zallavia.main.ui.home.alarm

/**
 * One alarm (event) of the owner's alarm lists, as the server sends it.
 */
class AlarmBean {
    var eventId: Long? = null
    var eventName: String = ""
    var eventCode: String? = null
    var eventLevel: Int = 0
    var stationId: Long? = null
    var stationName: String? = null
    var deviceId: Long? = null
    var sn: String = ""
    var deviceTypeName: String? = null
    var creatTime: String = ""
}
