/*
 * Pairs the inActivateCustomer request path with one nullable ids value.
 */
package com.zallavia.main.ui.homeagent.usermanager.api

import com.hjq.http.config.IRequestApi

//批量禁用客户
class InActivateCustomer : IRequestApi {

    /**
     * Null until the caller sets it.
     */
    var ids:String?=null

    override fun getApi(): String {
        return "/neCustomer/inActivateCustomer"
    }

}
