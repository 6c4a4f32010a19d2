/*
 * Platform address settings as read from the device: primary and backup IP and URL strings, a
 * port, the mode integers, and a list of selectable address methods.
 */
package com.zallavia.local.ui.platformconfig

/**
 * 平台（云端）地址配置：enable 2 开 1 关，addressMethod 1 为域名、其他为 IP
 */
class PlatformConfigBean {
    var enable: Int = 0
    var protocolType: Int = 1
    var addressMethod: Int = 1
    var addressMethodList: List<AddressMethod>? = null
    var IPAddr: String = ""
    var IPAddrBak: String = ""
    var URLAddr: String = ""
    var URLAddrBak: String = ""
    var port: Int = 1

    class AddressMethod {
        var methodVal: Int? = null
        var description: String? = null
    }
}
