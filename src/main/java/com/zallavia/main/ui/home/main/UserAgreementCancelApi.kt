/*
 * Parameterless request that withdraws the signed user agreement.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 撤销用户协议 */
class UserAgreementCancelApi : IRequestApi {
    override fun getApi(): String = "/app/userAgreement/cancel"
}
