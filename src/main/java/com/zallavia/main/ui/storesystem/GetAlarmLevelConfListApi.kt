package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * The configured alarm levels used by the alarm filter.
 */
class GetAlarmLevelConfListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getAlarmLevelConfList"
    }
}
