/*
 * Request for the account-unregister endpoint, carrying a password field.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

/**
 *  注销账号
 *
 */
class CancelAccountApi : IRequestApi {
    var password: String = ""

    override fun getApi(): String {
        return "/v2/account/unregister"
    }
}
