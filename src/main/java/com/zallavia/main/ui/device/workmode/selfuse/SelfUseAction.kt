package com.zallavia.main.ui.device.workmode.selfuse

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the view model tells its screen: action names the event, msg carries its payload.
 */
class SelfUseAction(val action: String, val msg: Any = "") : BaseActionModel()
