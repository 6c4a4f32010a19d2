package com.zallavia.main.ui.device.battery

/**
 * An entry of a device's battery list; its position is the code asked for in later requests.
 */
class BatteryInfoListBean {
    var name: String? = null
    var code: String? = null
}
