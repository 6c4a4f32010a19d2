/*
 * Request for the phone route of password recovery, sending the mobile number, a random value, the
 * code and a type.
 */
package com.zallavia.main.ui.forgetpwd

import com.hjq.http.config.IRequestApi

/**
 *    desc   : 修改密码
 */
class ForgetPasswordByPhone: IRequestApi {
    override fun getApi(): String {
        return "/app/account/forget/checkValuidCode"
    }

    var mobile: String? = null
    var randomNumber: String? = null
    var valuidCode: String? = null
    var type: Int? = null
}
