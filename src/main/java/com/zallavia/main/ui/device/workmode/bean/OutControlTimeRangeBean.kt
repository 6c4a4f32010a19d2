package com.zallavia.main.ui.device.workmode.bean

/**
 * External-control periods of one day type; also the JSON body saved back.
 */
class OutControlTimeRangeBean {
    var deviceId: String? = null
    var dateType: Int = 0
    var uiMaxTimePeriod: Int = 4
    var outControllerModePeriodCount: Int = 0
    var outControllerModePeriodTimes: ArrayList<BaseTimeRange> = ArrayList()
}
