/*
 * Pairs the deleteCustomer request path with one nullable ids value.
 */
package com.zallavia.main.ui.homeagent.usermanager.api

import com.hjq.http.config.IRequestApi

//删除用户
class DeleteCustomer : IRequestApi {

    /**
     * Null until the caller sets it.
     */
    var ids:String?=null

    override fun getApi(): String {
        return "/neCustomer/deleteCustomer"
    }

}
