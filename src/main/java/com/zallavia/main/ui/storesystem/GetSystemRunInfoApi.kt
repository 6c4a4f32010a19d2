package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * System run information of the store system.
 */
class GetSystemRunInfoApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getSystemRunInfo"
    }
}
