/*
 * Holds the request for /app/getDevProtocolList. dev_type selects whose manufacturers and
 * protocols come back.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取某一类型可选的厂家与协议
 */
class GetDevProtocolListApi : ILoggerHeaderRequestApi() {
    var dev_type = 0

    override fun getApi(): String = "/app/getDevProtocolList"
}
