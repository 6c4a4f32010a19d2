package com.zallavia.main.ui.device.workmode.bean

/**
 * One option of an enumerated YK point: key is the value written to the device, name its label.
 */
class DeviceYkStatusItemBean {
    var key: String? = null
    var name: String = ""
    var code: Int? = null
}
