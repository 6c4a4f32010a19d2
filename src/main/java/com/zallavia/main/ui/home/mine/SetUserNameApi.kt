/*
 * Request that sends userName to the customer user name update path.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetUserNameApi : IRequestApi {
    override fun getApi(): String {
        return "/app/customer/updateCustomerUserName"
    }

    var userName: String = ""

}
