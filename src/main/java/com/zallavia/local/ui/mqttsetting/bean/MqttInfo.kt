/*
 * Serializable MQTT server settings of the collector. Every field is nullable, so a value that was
 * never set stays null.
 */
package com.zallavia.local.ui.mqttsetting.bean

import java.io.Serializable

/**
 * 采集器 MQTT 服务器配置（addressMethod 0 为 IP、1 为域名；encryption 0 不加密、1 单向、2 双向）
 */
class MqttInfo : Serializable {
    var id: Int? = null
    var enable: Int? = null
    var clientId: String? = null
    var userName: String? = null
    var passWord: String? = null
    var addressMethod: Int? = null
    var address: String? = null
    var port: Int? = null
    var protocolFile: String? = null
    var encryption: Int? = null
    var serverCertificate: String? = null
    var clientCertificate: String? = null
    var clientKeyFile: String? = null
}
