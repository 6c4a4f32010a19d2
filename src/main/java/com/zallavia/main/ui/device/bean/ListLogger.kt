package com.zallavia.main.ui.device.bean

/**
 * A collector as the collector lists return it.
 */
class ListLogger {
    var collectorId: Long = 0
    var sn: String? = null
}
