package com.zallavia.main.ui.home.alarm.bean

import java.io.Serializable

/**
 * An alarm's detail with the advices for handling it; also handed to the work order screen.
 */
class AlarmDetail : Serializable {
    var eventName: String? = null
    var eventCode: String? = null
    var eventLevel: Int = 0
    var createTime: String? = null
    var stationName: String? = null
    var sn: String? = null
    var deviceTypeDesc: String? = null
    var timeZone: String? = null
    var advices: List<String>? = null
}
