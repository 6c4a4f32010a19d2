/*
 * One name and version pair, both nullable, shown as a line in the version dialog.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean

/**
 * 设备的一个子部件版本（/app/getDevSubVersionInfo）
 */
class UpgradeDeviceVersionBean {
    var name: String? = null
    var version: String? = null
}
