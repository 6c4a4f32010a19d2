/*
 * Parameterless request asking whether the user agreement has been signed.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 是否已签署用户协议 */
class UserAgreementCheckApi : IRequestApi {
    override fun getApi(): String = "/app/userAgreement/check"
}
