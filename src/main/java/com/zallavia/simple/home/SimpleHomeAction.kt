package com.zallavia.simple.home

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What SimpleHomeVm tells its screen: the action name and its data.
 */
class SimpleHomeAction(val action: String, val msg: Any? = "") : BaseActionModel()
