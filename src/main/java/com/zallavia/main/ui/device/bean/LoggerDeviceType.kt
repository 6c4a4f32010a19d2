package com.zallavia.main.ui.device.bean

/**
 * A collector type of a station, offered by the collector filter.
 */
class LoggerDeviceType {
    var collectorTypeCode: String? = null
    var collectorTypeName: String? = null
}
