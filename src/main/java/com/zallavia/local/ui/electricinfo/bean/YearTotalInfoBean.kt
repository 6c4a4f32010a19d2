/*
 * electricityType starts at -1 and the numeric fields at 0 until filled.
 */
package com.zallavia.local.ui.electricinfo.bean

/**
 * 逐年总电量：电量类型、起始年份、数据长度与各年电量
 */
class YearTotalInfoBean {
    var electricityType: Int = -1
    var startYear: Int = 0
    var length: Int = 0
    var electrics: MutableList<YearTotalItemBean>? = null
}
