/*
 * Request for one page of regions filtered by name; defaults to the first page of 50 rows.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

//区域分页列表
class ListRegionPageApi : IRequestApi {
    var name: String? = null
    var pageNumber = 1
    var pageSize = 50

    override fun getApi(): String {
        return "/server-operation/region/listRegionPage"
    }
}
