package com.zallavia.simple.station

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What SimpleStationVm tells its screen: the action name and its data.
 */
class SimpleStationAction(val action: String, val msg: Any? = "") : BaseActionModel()
