/*
 * Mobile update request: getApi supplies the path, and mobile, randomNumber, valuidCode and
 * countryCode, all empty by default, carry the parameters.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetPhoneApi : IRequestApi {
    override fun getApi(): String {
        return "/app/customer/updateCustomerMobile"
    }
    var mobile: String = ""
    var randomNumber: String = ""
    var valuidCode: String = ""
    var countryCode: String = ""

}
