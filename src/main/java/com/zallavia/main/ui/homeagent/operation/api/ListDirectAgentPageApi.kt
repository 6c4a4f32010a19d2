/*
 * Request for one page of directly subordinate agents, filtered by agentName when set; ten rows
 * from page 1 by default.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

//直属经销商分页列表
class ListDirectAgentPageApi : IRequestApi {
    var agentName: String? = null
    var pageNumber = 1
    var pageSize = 10

    override fun getApi(): String {
        return "/server-operation/directAgent/listDirectAgentPage"
    }
}
