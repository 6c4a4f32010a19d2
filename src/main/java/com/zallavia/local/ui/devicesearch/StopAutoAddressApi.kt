/*
 * Parameterless request; its failure reaches the page as ACTION_SEARCH_STOP with null.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 停止设备寻址
 */
class StopAutoAddressApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/stopAutoAddress"
}
