/*
 * Callback contract for upgrade progress and outcome; collect progress carries no value, and an
 * upgrade type may be passed back.
 */
package com.zallavia.local.ui.upgradekc541.startupgrade.listener

import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean

/**
 * KC541 升级过程的进度与结果
 */
interface DeviceUpgradeListener {
    fun upgradeInfo(info: String?)

    fun upgradeSuccess()

    fun upgradeFail(reason: String?)

    fun fileProgress(progress: String?)

    fun collectProgress()

    fun continueCheckUpgradeInfo(bean: UpgradeTypeBean?)
}
