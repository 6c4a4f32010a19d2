package com.zallavia.main.ui.storesystem

/**
 * /app/getAlarmCount: the number of active alarms.
 */
class StoreSystemAlarmCountBean {
    var alarm: Int? = null
}
