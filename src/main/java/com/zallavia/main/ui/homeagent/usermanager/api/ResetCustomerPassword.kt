/*
 * Pairs the resetCustomerPassword request path with one nullable ids value.
 */
package com.zallavia.main.ui.homeagent.usermanager.api

import com.hjq.http.config.IRequestApi

//代理商-批量重置用户密码
class ResetCustomerPassword : IRequestApi {
    /**
     * Null until the caller sets it.
     */
    var ids:String?=null

    override fun getApi(): String {
        return "/neCustomer/resetCustomerPassword"
    }

}
