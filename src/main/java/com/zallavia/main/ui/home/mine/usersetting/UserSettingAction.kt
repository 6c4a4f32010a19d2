package com.zallavia.main.ui.home.mine.usersetting

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What UserSettingVm tells its screens: the action name and its data.
 */
class UserSettingAction(val action: String, val msg: Any? = "") : BaseActionModel()
