package com.zallavia.main.ui.device.upgrade

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the view model tells its screen: action names the event, msg carries its payload.
 */
class RemoteDeviceUpgradeAction(val action: String, val msg: Any = "") : BaseActionModel()
