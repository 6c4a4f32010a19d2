package com.zallavia.main.ui.home.mine

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the profile VMs tell their screens: the action name and its data.
 */
class SetUserInfoAction(val action: String, val msg: Any? = "") : BaseActionModel()
