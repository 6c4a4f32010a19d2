/*
 * Request for /app/setPlatformConfig. Its fields mirror SavePlatformConfigBean with the same
 * defaults: enable 0, protocolType and addressMethod 1, empty addresses, port 1.
 */
package com.zallavia.local.ui.platformconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 保存平台地址配置
 */
class SetPlatformConfigApi : ILoggerHeaderRequestApi() {
    var enable = 0
    var protocolType = 1
    var addressMethod = 1
    var IPAddr = ""
    var IPAddrBak = ""
    var URLAddr = ""
    var URLAddrBak = ""
    var port = 1

    override fun getApi(): String = "/app/setPlatformConfig"
}
