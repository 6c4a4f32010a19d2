/*
 * Wraps the part list; both the list and its entries may be null.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean

/**
 * /app/getDevSubVersionInfo 应答
 */
class UpgradeDeviceVersionTotalBean {
    var list: List<UpgradeDeviceVersionBean?>? = null
}
