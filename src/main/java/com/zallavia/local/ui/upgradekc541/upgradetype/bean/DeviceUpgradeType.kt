/*
 * Upgrade type codes 1 to 3, compared with the upgrade_type field of the type bean.
 */
package com.zallavia.local.ui.upgradekc541.upgradetype.bean

/**
 * KC541 升级类型：数据采集器（系统）、逆变器、并机控制卡
 */
object DeviceUpgradeType {
    const val UPGRADE_TYPE_SYSTEM = 1
    const val UPGRADE_TYPE_INVERTER = 2
    const val UPGRADE_TYPE_COLLECT = 3
}
