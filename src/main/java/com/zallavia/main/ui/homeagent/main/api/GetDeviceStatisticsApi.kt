/*
 * Describes the device statistics request: getApi gives the path, and the six nullable fields are
 * filters that FocusOnVm.getInverterStatus fills, turning blank text into null.
 */
package com.zallavia.main.ui.homeagent.main.api

import com.hjq.http.config.IRequestApi

//设备统计
class GetDeviceStatisticsApi : IRequestApi {
    var sn: String? = null
    var deviceType: String? = null
    var deviceStatus: String? = null
    var stationId: String? = null
    var companyId: String? = null
    var collectorId: String? = null

    override fun getApi(): String {
        return "/app/agent/getDeviceStatistics"
    }
}
