/*
 * Numeric fields default to 0 and name to null when absent.
 */
package com.zallavia.local.ui.chargedischargerecord.selectdevice.bean

/**
 * 充放电记录设备（/app/getCadDevList 的一项）
 */
class DeviceBean {
    var id: Int = 0
    var name: String? = null
    var dev_type: Int = 0
    var dev_index: Int = 0
}
