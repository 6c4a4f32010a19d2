/*
 * Nullable fields mirror the reply, so a missing year, month, type or value list stays null.
 */
package com.zallavia.local.ui.electricinfo.bean

import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 设备回传的月/年电量：年月、电量类型与各点的值
 */
class ElectricInfoBean {
    var year: String? = null
    var month: String? = null
    var currentElectricityIndex: String? = null
    var values: MutableList<PointBean>? = null
}
