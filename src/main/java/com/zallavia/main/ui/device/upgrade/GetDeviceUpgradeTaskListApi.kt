package com.zallavia.main.ui.device.upgrade

/**
 * The device upgrade tasks: the same query as [GetCollectorUpgradeDetailListApi], another path.
 */
class GetDeviceUpgradeTaskListApi : GetCollectorUpgradeDetailListApi() {

    override fun getApi(): String {
        return "/device/common/upgrade/app/getDeviceUpgradeTaskList"
    }
}
