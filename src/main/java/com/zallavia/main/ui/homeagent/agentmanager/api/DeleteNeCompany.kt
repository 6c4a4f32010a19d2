/*
 * Request that deletes a company, chosen by companyId, at the delete path.
 */
package com.zallavia.main.ui.homeagent.agentmanager.api

import com.hjq.http.config.IRequestApi

class DeleteNeCompany : IRequestApi {

    override fun getApi(): String {
        return "/neCompany/deleteNeCompany"
    }

    /***
     * 企业id
     */
    var companyId: Int? = null

}
