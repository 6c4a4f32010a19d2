package com.zallavia.main.ui.device.control

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the view model tells its screen: action names the event, msg carries its payload.
 */
class DeviceRemoteAction(val action: String, val msg: Any = "") : BaseActionModel()
