/*
 * Supplies the endpoint path for the dialling-code list that AgentDetailVm parses.
 */
package com.zallavia.main.ui.homeagent.agentmanager.api

import com.hjq.http.config.IRequestApi

//国家区号列表(JSON 字符串)
class ListCountryCode : IRequestApi {
    override fun getApi(): String {
        return "/bsDataDictionary/listCountryCode"
    }
}
