/*
 * Pairs the activateCustomer request path with one ids value, which starts as null.
 */
package com.zallavia.main.ui.homeagent.usermanager.api

import com.hjq.http.config.IRequestApi

//批量激活代理商下的用户
class ActivateCustomer : IRequestApi {

    var ids:String?=null

    /**
     * The path is relative, with no host part.
     */
    override fun getApi(): String {
        return "/neCustomer/activateCustomer"
    }

}
