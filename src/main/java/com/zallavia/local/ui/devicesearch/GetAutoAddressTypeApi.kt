/*
 * Request with no parameters, sent to the path returned by getApi.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 可用的设备寻址类型
 */
class GetAutoAddressTypeApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/getAutoAddressType"
}
