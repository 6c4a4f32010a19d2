/*
 * Parameterless request that signs the user agreement.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 签署用户协议 */
class UserAgreementAgreeApi : IRequestApi {
    override fun getApi(): String = "/app/userAgreement/agree"
}
