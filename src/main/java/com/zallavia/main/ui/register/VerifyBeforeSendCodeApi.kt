/*
 * Holds the parameters of the account check run before a code is sent, for the
 * /v2/app/account/verifyBeforeSendCode path. The setters fill private fields, which the request
 * library sends under their own names; any field left unset stays null.
 */
package com.zallavia.main.ui.register

import com.hjq.http.config.IRequestApi

/**
 * Checks the account (and device SN) before a verification code is sent.
 * accountType 1: e-mail, 2: phone.
 */
class VerifyBeforeSendCodeApi : IRequestApi {
    override fun getApi() = "/v2/app/account/verifyBeforeSendCode"

    private var accountType: Int? = null
    private var countryCode: String? = null
    private var mobile: String? = null
    private var email: String? = null
    private var sn: String? = null
    private var type: Int? = null

    fun setAccountType(accountType: Int?) { this.accountType = accountType }
    fun setCountryCode(countryCode: String?) { this.countryCode = countryCode }
    fun setMobile(mobile: String?) { this.mobile = mobile }
    fun setEmail(email: String?) { this.email = email }
    fun setSn(sn: String?) { this.sn = sn }
    fun setType(type: Int?) { this.type = type }
}
