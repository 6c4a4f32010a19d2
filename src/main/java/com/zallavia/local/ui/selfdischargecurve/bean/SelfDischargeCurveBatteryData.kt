/*
 * Groups a batteryGroudCount value, a startYear and a nullable list of BattterTimeData entries.
 */
package com.zallavia.local.ui.selfdischargecurve.bean

/**
 * 一个电池组的自放电数据：组号、起始年份与逐月数据
 */
class SelfDischargeCurveBatteryData {
    var batteryGroudCount: Int = 0
    var startYear: Int = 0
    var battterTimes: MutableList<BattterTimeData>? = null
}
