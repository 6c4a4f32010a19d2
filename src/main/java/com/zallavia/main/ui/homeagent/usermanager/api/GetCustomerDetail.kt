/*
 * Request for one customer's details, identified by user id and customer id.
 */
package com.zallavia.main.ui.homeagent.usermanager.api

import com.hjq.http.config.IRequestApi

//用户详情
class GetCustomerDetail : IRequestApi {
    var userId: String? = null
    var customerId: String? = null

    override fun getApi(): String {
        return "/neCustomer/getCustomerDetail"
    }
}
