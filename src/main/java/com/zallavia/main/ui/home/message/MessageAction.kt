package com.zallavia.main.ui.home.message

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What MessageVm tells its screens: the action name and its data.
 */
class MessageAction(val action: String, val msg: Any? = "") : BaseActionModel()
