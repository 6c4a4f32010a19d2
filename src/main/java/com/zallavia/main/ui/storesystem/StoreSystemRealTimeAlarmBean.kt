package com.zallavia.main.ui.storesystem

/**
 * /app/getEventRealtime: one page of active alarms.
 */
class StoreSystemRealTimeAlarmBean {
    var data: ArrayList<StoreSystemRealTimeAlarmData>? = null

    class StoreSystemRealTimeAlarmData : StoreSystemAlarmBean()
}
