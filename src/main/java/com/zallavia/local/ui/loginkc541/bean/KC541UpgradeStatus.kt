/*
 * The upgrade_status value that marks a system upgrade in progress.
 */
package com.zallavia.local.ui.loginkc541.bean

/**
 * KC541 升级状态：系统升级中时不可登录
 */
object KC541UpgradeStatus {
    const val UPGRADE_STATUS_SYSTEM = 1
}
