package com.hjq.demo.http.api

import com.hjq.http.config.IRequestApi

/**
 * Asks the server to encrypt the captcha scene id for the captcha page.
 */
class CaptchaEncryptApi : IRequestApi {

    private var sceneId: String? = null

    override fun getApi(): String = "/captcha/encryptSceneId"

    fun setSceneId(sceneId: String?): CaptchaEncryptApi {
        this.sceneId = sceneId
        return this
    }
}
