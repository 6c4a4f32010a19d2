/*
 * Plain data holder; every field is nullable, so an absent value stays null.
 */
package com.zallavia.main.ui.storesystem

/**
 * 告警筛选的设备：设备类型、设备序号、子设备序号、设备配置 id 与名称
 */
class StoreSystemAlarmDeviceNameBean {
    var id: Int? = null
    var dev_type: Int? = null
    var dev_index: Int? = null
    var sub_index: Int? = null
    var name: String? = null
}
