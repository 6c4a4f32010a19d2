/*
 * One entry with a nullable year, month and data string.
 */
package com.zallavia.local.ui.selfdischargecurve.bean

/**
 * 自放电曲线的一个月的数据
 */
class BattterTimeData {
    var year: Int? = null
    var month: Int? = null
    var data: String? = null
}
