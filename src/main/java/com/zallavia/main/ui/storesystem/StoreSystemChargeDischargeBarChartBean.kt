/*
 * All three fields are text, so callers must parse the energy figures themselves.
 */
package com.zallavia.main.ui.storesystem

/**
 * 充放电柱状图的一项：时间与充电量、放电量（-9999 表示无数据）
 */
class StoreSystemChargeDischargeBarChartBean {
    var time: String? = null
    var charge: String? = null
    var discharge: String? = null
}
