/*
 * Year and month are fixed at construction; only the type can change.
 */
package com.zallavia.local.ui.electricinfo.bean

/**
 * 电量查询的年月；currentElectricityIndex 为电量类型（为空时不下发）
 */
class DateBean(val year: String, val month: String) {
    var currentElectricityIndex: String = ""
}
