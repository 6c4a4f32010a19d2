/*
 * Same fields and defaults as PlatformConfigBean without addressMethodList; setPlatformConfig
 * copies them into SetPlatformConfigApi.
 */
package com.zallavia.local.ui.platformconfig

/**
 * 保存平台地址配置的请求体
 */
class SavePlatformConfigBean {
    var enable: Int = 0
    var protocolType: Int = 1
    var addressMethod: Int = 1
    var IPAddr: String = ""
    var IPAddrBak: String = ""
    var URLAddr: String = ""
    var URLAddrBak: String = ""
    var port: Int = 1
}
