/*
 * Holds the request for /app/getDevConfig. dev_type and dev_index select the device, and both stay
 * 0 until getDeviceConfig sets them.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取一个设备的配置（序号 0 为新增时的默认配置）
 */
class GetDevConfigApi : ILoggerHeaderRequestApi() {
    var dev_type = 0
    var dev_index = 0

    override fun getApi(): String = "/app/getDevConfig"
}
