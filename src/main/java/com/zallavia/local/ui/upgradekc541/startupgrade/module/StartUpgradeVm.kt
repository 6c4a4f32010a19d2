/*
 * Starts the device upgrade and turns incoming local events into LiveData values for the screen.
 * dealWifiInfo routes two event types to their own LiveData.
 */
package com.zallavia.local.ui.upgradekc541.startupgrade.module

import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgradekc541.startupgrade.bean.StartUpgradeKC541Device
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean

/**
 * KC541 升级进度：轮询设备升级状态，把进度与"是否继续查看"转给页面
 */
class StartUpgradeVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val upgradeTypeBean = BaseLiveData<UpgradeTypeBean?>()
    val upgradeBean = BaseLiveData<UpgradeBean>()

    fun requestShowUpgradeInfo() {
        // The dialog action is set before the upgrade starts, so the wait indicator shows first.
        mAction.value = SelectModeAction("showWaitingDialog")
        StartUpgradeKC541Device().startUpgrade()
    }

    fun dealWifiInfo(event: LocalEventBean) {
        // Events of other types are ignored. Wrongly typed upgrade info data is skipped, but
        // wrongly typed continue-check data sets the value to null.
        event.keyEvent?.forEach {
            when (it.type) {
                "upgrade_info_device" -> (it.data as? UpgradeBean)?.let { bean -> upgradeBean.value = bean }
                "continue_check_upgrade_info" -> upgradeTypeBean.value = it.data as? UpgradeTypeBean
            }
        }
    }
}
