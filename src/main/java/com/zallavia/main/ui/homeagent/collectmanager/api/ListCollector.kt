/*
 * Describes one page of the collector-list request: nullable filter fields plus pageNumber, which
 * CollectManagerVM sets from its own counter, and pageSize, defaulting to 20.
 */
package com.zallavia.main.ui.homeagent.collectmanager.api

import com.hjq.http.config.IRequestApi

//采集器列表
class ListCollector : IRequestApi {
    var sn: String? = null
    var collectorType: String? = null
    var onlineStatus: String? = null
    var activeStatus: String? = null
    var stationId: String? = null
    var companyId: String? = null
    var softVersion: String? = null
    var pageNumber = 1
    var pageSize = 20

    override fun getApi(): String {
        return "/app/device/getAllCollector"
    }
}
