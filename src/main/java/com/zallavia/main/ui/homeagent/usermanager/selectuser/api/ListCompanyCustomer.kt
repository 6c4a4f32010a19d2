/*
 * Request for a company's customers, filtered by keyword, beginning at the given start value with
 * a fixed limit of 20.
 */
package com.zallavia.main.ui.homeagent.usermanager.selectuser.api

import com.hjq.http.config.IRequestApi

//公司下的用户列表
class ListCompanyCustomer : IRequestApi {
    private var keyword: String? = null
    private var start = 1
    private var companyId: String? = null
    /**
     * Read-only, so every request asks for 20 rows.
     */
    val limit = 20

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    fun setCompanyId(companyId: String?) {
        this.companyId = companyId
    }

    fun setStart(start: Int) {
        this.start = start
    }

    override fun getApi(): String {
        return "/neCustomer/listCompanyCustomer"
    }
}
