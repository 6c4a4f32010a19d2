package com.zallavia.main.ui.device.rundata

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the view model tells its screen: action names the event, msg carries its payload.
 */
class RunDataAction(val action: String, val msg: Any = "") : BaseActionModel()
