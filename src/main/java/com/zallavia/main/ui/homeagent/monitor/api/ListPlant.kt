/*
 * Paged station list request, ten per page with pageNumber starting at 1, and eight optional
 * filters that include area code and company area.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//电站分页列表(监控、电站管理)
class ListPlant : IRequestApi {
    var stationName: String? = null
    var gridType: String? = null
    var stationType: String? = null
    var stationStatus: String? = null
    var companyId: String? = null
    var customerId: String? = null
    var areaCode: String? = null
    var companyAreaId: String? = null
    var pageNumber = 1
    var pageSize = 10

    override fun getApi(): String {
        return "/app/Plant/listPlant"
    }
}
