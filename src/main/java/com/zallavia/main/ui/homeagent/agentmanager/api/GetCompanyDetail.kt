/*
 * Request for one company's details, chosen by companyId, sent to the detail path.
 */
package com.zallavia.main.ui.homeagent.agentmanager.api

import com.hjq.http.config.IRequestApi

class GetCompanyDetail : IRequestApi {

    override fun getApi(): String {
        return "/agentapp/company/getCompanyDetail"
    }

    /***
     * 企业id
     */
    var companyId: Int? = null

}
