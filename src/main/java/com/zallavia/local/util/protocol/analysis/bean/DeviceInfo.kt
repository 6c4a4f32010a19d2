package com.zallavia.local.util.protocol.analysis.bean

import org.xml.sax.Attributes

/**
 * 协议 device 节点
 */
class DeviceInfo(attributes: Attributes?) {
    val deviceType: String? = attributes?.getValue("deviceType")
    val version: String? = attributes?.getValue("version")
    val name: String? = attributes?.getValue("name")
}
