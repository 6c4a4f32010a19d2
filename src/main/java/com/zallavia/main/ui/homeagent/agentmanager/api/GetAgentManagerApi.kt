/*
 * Describes the paged company-list request: getApi gives the path and the fields, set through the
 * setter methods, give its parameters.
 */
package com.zallavia.main.ui.homeagent.agentmanager.api

import com.hjq.http.config.IRequestApi

//代理商列表
class GetAgentManagerApi : IRequestApi {
    private var keyword: String? = null
    /**
     * Page counter starting at 1; limit stays at 20 per page.
     */
    private var start = 1
    /**
     * Optional filters; they stay null unless their setter runs.
     */
    private var includeMine: Int? = null
    private var checkAdmin: Int? = null
    private var companyType: Int? = null
    val limit = 20

    fun setKeyword(keyword: String?) { this.keyword = keyword }
    fun setStart(start: Int) { this.start = start }
    fun setIncludeMine(includeMine: Int) { this.includeMine = includeMine }
    fun setCheckAdmin(checkAdmin: Int) { this.checkAdmin = checkAdmin }
    fun setCompanyType(companyType: Int) { this.companyType = companyType }

    override fun getApi(): String {
        return "/neCompany/listNeCompany"
    }
}
