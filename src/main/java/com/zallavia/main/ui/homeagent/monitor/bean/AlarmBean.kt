/*
 * One parsed alarm row; every field is a nullable String, including createTime and its timeZone,
 * so nothing is parsed into numbers or dates.
 */
package com.zallavia.main.ui.homeagent.monitor.bean

/** An alarm in the agent's alarm list. */
class AlarmBean {
    var eventLevel: String? = null
    var eventName: String? = null
    var eventCode: String? = null
    var stationName: String? = null
    var sn: String? = null
    var deviceTypeDesc: String? = null
    var createTime: String? = null
    var timeZone: String? = null
}
