package com.zallavia.main.ui.device.workmode

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the view model tells its screen: action names the event, msg carries its payload.
 */
class WorkModeAction(val action: String, val msg: Any = "") : BaseActionModel()
