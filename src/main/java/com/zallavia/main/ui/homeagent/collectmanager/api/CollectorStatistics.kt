/*
 * Collector statistics request; its nullable fields carry filters such as collector type, active
 * and online status, SN, company, station and software version.
 */
package com.zallavia.main.ui.homeagent.collectmanager.api

import com.hjq.http.config.IRequestApi

class CollectorStatistics: IRequestApi {

    override fun getApi(): String {
        return "/app/agent/collector/statistics"
    }

    var collectorType: String? = null
    var activeStatus: Int? = null
    var onlineStatus: Int? = null
    var sn: String? = null
    var companyId: String? = null
    var stationId: String? = null
    var softVersion: String? = null
}
