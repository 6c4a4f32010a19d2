/*
 * Holds one device type from /app/getAllDevType. dev_type is the number sent back by the list,
 * protocol and config requests.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 采集器工程配置中的一种设备类型
 */
class EngineerDeviceType {
    var dev_type: Int = 0
    var description: String = ""
}
