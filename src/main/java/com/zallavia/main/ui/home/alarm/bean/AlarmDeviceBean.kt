package com.zallavia.main.ui.home.alarm.bean

/**
 * A device of the alarm filter's device list.
 */
class AlarmDeviceBean {
    var deviceId: Long? = null
    var sn: String? = null
}
