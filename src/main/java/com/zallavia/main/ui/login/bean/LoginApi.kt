/*
 * Login request built by chaining setters, each returning this. Callers pass the password as plain
 * text, and it is stored only after AESUtil.aesEncoder. sign is sent as an HTTP header rather than
 * as a parameter.
 */
package com.zallavia.main.ui.login.bean

import com.hjq.http.annotation.HttpHeader
import com.hjq.http.config.IRequestApi
import com.zallavia.main.util.AESUtil

class LoginApi : IRequestApi {
    /**
     * Each of these stays null until its setter is called.
     */
    private var username: String? = null
    private var password: String? = null
    private var sceneId: String? = null
    private var captchaVerifyParam: String? = null

    @HttpHeader
    var sign: String? = null

    override fun getApi(): String {
        return "/v2/login/appLogin2"
    }

    fun setUsername(username: String): LoginApi {
        this.username = username
        return this
    }

    fun setPassword(password: String): LoginApi {
        this.password = AESUtil.aesEncoder(password)
        return this
    }

    fun setSceneId(sceneId: String): LoginApi {
        this.sceneId = sceneId
        return this
    }

    fun setCaptchaVerifyParam(captchaVerifyParam: String): LoginApi {
        this.captchaVerifyParam = captchaVerifyParam
        return this
    }
}
