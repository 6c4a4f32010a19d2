package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * Cabinet home page figures (power, energy, SOC) of the KC541 store system.
 */
class GetHomePageInfoApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getHomePageInfo"
    }
}
