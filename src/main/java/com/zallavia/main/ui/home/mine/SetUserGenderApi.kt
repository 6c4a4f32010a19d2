/*
 * Request that sends the sex string to the customer sex update path.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetUserGenderApi : IRequestApi {
    override fun getApi(): String {
        return "/app/customer/updateCustomerSex"
    }

    var sex: String = ""

}
