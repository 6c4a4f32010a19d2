/*
 * Holds an integer enable flag and the nullable integer lists weekday and weekend.
 */
package com.zallavia.local.ui.plancurve

/**
 * 计划曲线（削峰）开关与工作日/休息日所含星期
 */
class PeakCutInfoBean {
    var enable: Int = 0
    var weekday: ArrayList<Int>? = null
    var weekend: ArrayList<Int>? = null
}
