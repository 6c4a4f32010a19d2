package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * Number of active alarms of the store system.
 */
class GetAlarmCountApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getAlarmCount"
    }
}
