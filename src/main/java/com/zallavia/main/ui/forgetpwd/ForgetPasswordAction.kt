package com.zallavia.main.ui.forgetpwd

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the forgotten-password VM tells its screens: the action name and its data.
 */
class ForgetPasswordAction(val action: String, val msg: Any? = "") : BaseActionModel() {
    companion object {
        const val VALIDATION_SUCCESS = "validation_success"
        const val VALIDATION_FAIL = "validation_fail"
        const val UPDATE_SUCCESS = "update_success"
        const val UPDATE_FAIL = "update_fail"
    }
}
