package com.zallavia.main.ui.device.workmode.bean

/**
 * Peak and valley periods of one day type; also the JSON body saved back.
 */
class PeakCutTimeRangeBean {
    var deviceId: String? = null
    var dateType: Int = 0
    var uiMaxTimePeriod: Int = 4
    var peakPeriodCount: Int = 0
    var valleyPeriodCount: Int = 0
    var peakPeriodTimes: ArrayList<BaseTimeRange> = ArrayList()
    var valleyPeriodTimes: ArrayList<BaseTimeRange> = ArrayList()
}
