package com.zallavia.main.ui.device.workmode.bean

/**
 * A period shown on screen: its times, the colour it is drawn in and its kind (0 peak/charge,
 * 1 valley/discharge).
 */
class TimeRangeBean() {
    var startTime: String? = null
    var endTime: String? = null
    var color: Int = 0
    var timeType: Int = 0
    var value: String? = null

    constructor(startTime: String?, endTime: String?, color: Int, timeType: Int) : this() {
        this.startTime = startTime
        this.endTime = endTime
        this.color = color
        this.timeType = timeType
    }
}
