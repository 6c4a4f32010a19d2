/*
 * Request by which the agent registers a customer account for the customer, given the company,
 * e-mail, country code and mobile number.
 */
package com.zallavia.main.ui.homeagent.usermanager.adduser.api

import com.hjq.http.config.IRequestApi

//代理商代客户注册
class CustomerRegisterDelegate : IRequestApi {
    var companyId: String? = null
    var email: String? = null
    var countryCode: String? = null
    var mobile: String? = null

    override fun getApi(): String {
        return "/neCustomer/customerRegisterDelegate"
    }
}
