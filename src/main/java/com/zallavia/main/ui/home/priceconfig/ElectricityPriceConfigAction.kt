package com.zallavia.main.ui.home.priceconfig

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What ElectricityPriceConfigVm tells its screens: the action name and its data.
 */
class ElectricityPriceConfigAction(val action: String, val msg: Any? = "") : BaseActionModel()
