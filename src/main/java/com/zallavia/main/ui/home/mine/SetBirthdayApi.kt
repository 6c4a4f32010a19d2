/*
 * Request definition that sends birthday to the update-birthday endpoint.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetBirthdayApi:IRequestApi {
    var birthday:String = ""
    override fun getApi(): String {
        return "/app/customer/updateCustomerBirthday"
    }
}
