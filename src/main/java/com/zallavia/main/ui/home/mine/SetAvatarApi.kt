/*
 * Request definition that sends headerImgUrl to the update header-image endpoint.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetAvatarApi:IRequestApi {
    var headerImgUrl:String = ""
    override fun getApi(): String {
        return "/app/customer/updateCustomerHeaderImgUrl"
    }
}
