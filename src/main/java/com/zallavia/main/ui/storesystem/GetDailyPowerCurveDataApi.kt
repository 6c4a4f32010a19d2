package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * Today's power curves of the store system.
 */
class GetDailyPowerCurveDataApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getDailyPowerCurveData"
    }
}
