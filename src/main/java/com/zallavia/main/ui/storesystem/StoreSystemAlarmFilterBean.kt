/*
 * Unlike most beans here, id and isSelect default to 0 and false.
 */
package com.zallavia.main.ui.storesystem

/**
 * 告警筛选项（设备类型 / 告警等级）：id、显示名称、是否选中
 */
class StoreSystemAlarmFilterBean {
    var id: Int = 0
    var name: String? = null
    var isSelect: Boolean = false
}
