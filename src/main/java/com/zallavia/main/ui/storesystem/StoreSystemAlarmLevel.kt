package com.zallavia.main.ui.storesystem

/**
 * /app/getAlarmLevelConfList answers an object keyed by level ("3", "4", "5"); each value is one
 * [StoreSystemAlarmLevelData].
 */
class StoreSystemAlarmLevel {

    class StoreSystemAlarmLevelData {
        var level: Int? = null
        var name: String? = null
    }
}
