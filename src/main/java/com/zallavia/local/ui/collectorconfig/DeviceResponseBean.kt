package com.zallavia.local.ui.collectorconfig

/**
 * 采集器 /app/ 接口的通用应答：code 0 成功，name 为提示
 */
class DeviceResponseBean {
    var code: Int = -1
    var name: String? = null
}
