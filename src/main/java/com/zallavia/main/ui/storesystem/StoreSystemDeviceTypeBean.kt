package com.zallavia.main.ui.storesystem

/**
 * One device type of /app/getDeviceTypeList (alarm filter).
 */
class StoreSystemDeviceTypeBean {
    var dev_type: Int? = null
    var name: String? = null
}
