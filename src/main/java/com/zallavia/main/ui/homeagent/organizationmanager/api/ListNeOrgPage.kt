/*
 * Request for one page of the organisation's employees, optionally filtered by keyword, with 20
 * rows per page by default.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.api

import com.hjq.http.config.IRequestApi

//组织(员工)分页列表
class ListNeOrgPage : IRequestApi {
    var keyword: String? = null
    var pageNumber = 1
    var pageSize = 20

    override fun getApi(): String {
        return "/neOrg/listNeOrgPage"
    }
}
