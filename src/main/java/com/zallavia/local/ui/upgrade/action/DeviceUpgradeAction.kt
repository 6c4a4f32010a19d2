/*
 * Action carrier for the upgrade screen; message is untyped, so receivers must cast it.
 */
package com.zallavia.local.ui.upgrade.action

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 升级页面动作：action 为动作名，message 为附带内容
 */
class DeviceUpgradeAction(val action: String) : BaseActionModel() {
    var message: Any? = null
}
