/*
 * Request for search results; type is the search type passed in by the view model.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 设备寻址结果
 */
class GetAutoAddressResultApi : ILoggerHeaderRequestApi() {
    var type = 0

    override fun getApi(): String = "/app/getAutoAddressResult"
}
