/*
 * year is numeric while the energy value is kept as text.
 */
package com.zallavia.local.ui.electricinfo.bean

/**
 * 某一年的总电量
 */
class YearTotalItemBean {
    var year: Int = 0
    var electric: String? = null
}
