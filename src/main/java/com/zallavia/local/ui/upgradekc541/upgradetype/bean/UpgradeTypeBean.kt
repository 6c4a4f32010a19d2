/*
 * Serializable so it can travel as an intent extra; upgrade_type defaults to 0, which matches none
 * of the defined types.
 */
package com.zallavia.local.ui.upgradekc541.upgradetype.bean

import java.io.Serializable

/**
 * KC541 可升级类型（/app/getAllUpgradeType）：upgrade_type 见 DeviceUpgradeType
 */
class UpgradeTypeBean : Serializable {
    var upgrade_type: Int = 0
    var description: String? = null
}
