package com.zallavia.main.ui.homeagent.usermanager.api

import com.hjq.http.config.IRequestApi

//代理商下的用户列表
class GetUserManagerApi : IRequestApi {
    var keyword: String? = null
    var pageNumber = 1
    // first row asked for, as the work-order pickers send it
    var start: Int? = null
    var pageSize = 20

    override fun getApi(): String {
        return "/neCustomer/listNeCustomer"
    }
}
