/*
 * Holds a nullable list of MqttInfo entries and a nullable maxNum.
 */
package com.zallavia.local.ui.mqttsetting.bean

/**
 * 采集器 MQTT 服务器列表与可配置的最大数量
 */
class MqttListInfo {
    var list: List<MqttInfo>? = null
    var maxNum: Int? = null
}
