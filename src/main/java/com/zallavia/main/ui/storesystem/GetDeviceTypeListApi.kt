package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * The device types used by the alarm filter.
 */
class GetDeviceTypeListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getDeviceTypeList"
    }
}
