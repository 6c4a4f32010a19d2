/*
 * Describes the station statistics request at the path getApi returns; each of the six fields is
 * an optional filter that is left null when unused.
 */
package com.zallavia.main.ui.homeagent.main.api

import com.hjq.http.config.IRequestApi

//电站统计(可带筛选条件)
class GetHomeInfo : IRequestApi {
    var stationName: String? = null
    var gridType: String? = null
    var stationType: String? = null
    var stationStatus: String? = null
    var companyId: String? = null
    var customerId: String? = null

    override fun getApi(): String {
        return "/app/Plant/getHomeInfo"
    }
}
