package com.zallavia.main.ui.home.main

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What HomeVm tells its screens: the action name and its data.
 */
class HomeAction(val action: String, val msg: Any? = "") : BaseActionModel()
