/*
 * Adds DeviceUtil's KC541 cookie as a Cookie header, read once when each request object is built.
 */
package com.zallavia.local.util

import com.hjq.http.annotation.HttpHeader
import com.zallavia.local.util.device.DeviceUtil

abstract class ILoggerHeaderRequestApi : ILoggerRequestApi {

    @HttpHeader
    val Cookie = DeviceUtil.getKC541Cookie()
}
