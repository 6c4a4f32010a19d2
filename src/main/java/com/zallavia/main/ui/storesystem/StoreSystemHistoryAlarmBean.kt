package com.zallavia.main.ui.storesystem

/**
 * /app/getEventDetailList: one page of alarms of the chosen days.
 */
class StoreSystemHistoryAlarmBean {
    var data: ArrayList<StoreSystemHistoryAlarmData>? = null

    class StoreSystemHistoryAlarmData : StoreSystemAlarmBean()
}
