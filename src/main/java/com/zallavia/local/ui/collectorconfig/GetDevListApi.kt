/*
 * Holds the request for /app/getDevList. dev_type selects which type's devices come back.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取某一类型已配置的设备
 */
class GetDevListApi : ILoggerHeaderRequestApi() {
    var dev_type = 0

    override fun getApi(): String = "/app/getDevList"
}
