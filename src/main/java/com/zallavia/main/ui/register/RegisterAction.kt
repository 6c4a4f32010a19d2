package com.zallavia.main.ui.register

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the register VM tells its screen: the action name and its data.
 */
class RegisterAction(val action: String, val msg: Any? = "") : BaseActionModel() {
    companion object {
        const val REGISTER_SUCCESS = "register_success"
        const val REGISTER_FAIL = "register_fail"
    }
}
