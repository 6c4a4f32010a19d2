package com.zallavia.main.ui.storesystem

/**
 * One alarm of the cabinet, as listed by /app/getEventRealtime and /app/getEventDetailList: its
 * name, level (3 important, 4 minor, 5 hint), device and times (end_time empty while active).
 */
open class StoreSystemAlarmBean {
    var id: Int? = null
    var name: String? = null
    var level: Int? = null
    var dev_type: Int? = null
    var dev_index: Int? = null
    var dev_name: String? = null
    var start_time: String? = null
    var end_time: String? = null
}
