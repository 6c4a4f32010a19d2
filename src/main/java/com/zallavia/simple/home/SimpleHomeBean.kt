package com.zallavia.simple.home

/**
 * The simple home's figures: energy and income of today, this month and in total.
 */
class SimpleHomeBean {
    var dayElec: String? = null
    var dayElecUnit: String? = null
    var dayIncome: String? = null
    var dayIncomeUnit: String? = null
    var monthElec: String? = null
    var monthElecUnit: String? = null
    var monthIncome: String? = null
    var monthIncomeUnit: String? = null
    var totalElec: String? = null
    var totalElecUnit: String? = null
    var totalIncome: String? = null
    var totalIncomeUnit: String? = null
}
