package com.zallavia.main.ui.device.upgrade

/**
 * An upgrade status as the filter offers it: code and label (-1 waiting for confirmation).
 */
class DeviceUpgradeStatusBean {
    var code: Int? = null
    var name: String? = null
}
