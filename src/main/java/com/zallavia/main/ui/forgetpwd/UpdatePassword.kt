package com.zallavia.main.ui.forgetpwd

import com.hjq.http.config.IRequestApi

/**
 * Sets a new password after the phone (type 0) or e-mail (type 1) code was checked; valuidSign is
 * what the check returned, password is AES-encoded.
 */
class UpdatePassword : IRequestApi {
    override fun getApi() = "/app/account/forget/updatePassword"

    private var mobile: String? = null
    private var email: String? = null
    private var type: Int? = null
    private var valuidSign: String? = null
    private var password: String? = null

    fun setMobile(mobile: String?) { this.mobile = mobile }
    fun setEmail(email: String?) { this.email = email }
    fun setType(type: Int?) { this.type = type }
    fun setValuidSign(valuidSign: String?) { this.valuidSign = valuidSign }
    fun setPassword(password: String?) { this.password = password }
}
