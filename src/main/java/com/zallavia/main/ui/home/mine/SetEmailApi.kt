/*
 * Email update request: getApi supplies the path, while locale (default "en"), email, randomNumber
 * and valuidCode carry the parameters.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetEmailApi : IRequestApi {
    override fun getApi(): String {
        return "/app/customer/updateCustomerEmail"
    }
    var locale:String = "en"
    var email: String = ""
    var randomNumber: String = ""
    var valuidCode: String = ""
}
