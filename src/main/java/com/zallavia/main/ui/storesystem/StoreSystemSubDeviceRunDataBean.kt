package com.zallavia.main.ui.storesystem

/**
 * /app/getDeviceRunData (module 1): one row per run-data point, name and current value.
 */
class StoreSystemSubDeviceRunDataBean {
    var point_list: ArrayList<StoreSystemSubDeviceRunDataPoint>? = null

    class StoreSystemSubDeviceRunDataPoint {
        var point_name: String? = null
        var `val`: String? = null
    }
}
