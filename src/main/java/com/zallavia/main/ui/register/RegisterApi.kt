/*
 * Describes the account registration request. getApi gives the endpoint path, and the private
 * fields hold the request values filled in through the setters. Every field starts null and each
 * setter accepts null, so nothing here enforces which values are present.
 */
package com.zallavia.main.ui.register

import com.hjq.http.config.IRequestApi

class RegisterApi : IRequestApi {

    override fun getApi(): String {
        return "/app/account/register"
    }

    /**
     * These fields are written only by the setters below; the class has no getters.
     */
    private var email: String? = null
    private var code: String? = null
    private var type: Int? = null
    private var mobile: String? = null
    private var countryCode: String? = null
    private var sn: String? = null
    private var password: String? = null
    private var randomNumber: String? = null

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setCode(code: String?) {
        this.code = code
    }

    fun setType(type: Int?) {
        this.type = type
    }

    fun setMobile(mobile: String?) {
        this.mobile = mobile
    }

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
    }

    fun setSn(sn: String?) {
        this.sn = sn
    }

    fun setPassword(password: String?) {
        this.password = password
    }

    fun setRandomNumber(randomNumber: String?) {
        this.randomNumber = randomNumber
    }
}
