/*
 * Request for the email route of password recovery, sending the email, a validation code and a
 * random value.
 */
package com.zallavia.main.ui.forgetpwd

import com.hjq.http.config.IRequestApi

/**
 *    desc   : 通过邮箱
 */
class ForgetPasswordByEmail: IRequestApi {
    override fun getApi(): String {
        return "/app/account/forget/checkEmailValidate"
    }

    var codeRandom: String? = null
    var email: String? = null
    var validateCode: String? = null

}
