package com.zallavia.main.ui.device.bean

import java.io.Serializable

/**
 * One choice of a remote setting point with state descriptions: the name shown and the value sent.
 */
class DeviceSettingItemEnumData : Serializable {
    var name: String = ""
    var `val`: String = ""
}
