package com.zallavia.main.ui.register

import com.hjq.http.config.IRequestApi

/**
 *描述： 发送验证码
 **/
class SendSingleSmsApi : IRequestApi {
    /**
     * Endpoint path for sending a code; RegisterVm fills email or countryCode and mobile based on
     * accountType and leaves the other ones null.
     */
    override fun getApi() = "/v2/app/account/sendSingleSms"

    // sceneId
    var sceneId: String? = null

    // randomNumber
    var randomNumber: String? = null

    // accountType 发送方式，value: 1:邮箱发送 2:手机号发送
    var accountType: Int? = null

    // 邮箱
    var email: String? = null

    // 国家码
    var countryCode: String? = null

    // 手机号
    var mobile: String? = null

    // sn
    var sn: String? = null

    // type 要获取的验证码类型
    var type: Int? = null

    // 人机验证参数
    var captchaVerifyParam: String? = null

}
