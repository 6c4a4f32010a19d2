/*
 * Request for the agent's company record; only the path is defined, and it takes no parameters.
 */
package com.zallavia.main.ui.homeagent.mine.api

import com.hjq.http.config.IRequestApi

//代理商公司信息
class GetAgentCompany : IRequestApi {
    override fun getApi(): String {
        return "/neCompany/getAgentCompany"
    }
}
