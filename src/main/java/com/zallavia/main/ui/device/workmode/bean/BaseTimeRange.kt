package com.zallavia.main.ui.device.workmode.bean

/**
 * A time period as the server stores it, "HH:mm" start and end.
 */
class BaseTimeRange {
    var start: String? = null
    var end: String? = null
}
