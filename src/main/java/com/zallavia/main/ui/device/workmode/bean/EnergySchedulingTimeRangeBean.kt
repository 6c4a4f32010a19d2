package com.zallavia.main.ui.device.workmode.bean

/**
 * Charge and discharge periods of one day type; also the JSON body saved back.
 */
class EnergySchedulingTimeRangeBean {
    var deviceId: String? = null
    var dateType: Int = 0
    var uiMaxTimePeriod: Int = 4
    var chargeNum: Int = 0
    var dischargeNum: Int = 0
    var chargeTimes: ArrayList<BaseTimeRange> = ArrayList()
    var dischargeTimes: ArrayList<BaseTimeRange> = ArrayList()
}
