package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * Cabinet information shown on the store system home page.
 */
class GetCabinetInfoApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getCabinetInfo"
    }
}
