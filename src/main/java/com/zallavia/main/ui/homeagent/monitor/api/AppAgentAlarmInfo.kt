/*
 * Alarm list request, paged with pageNumber starting at 1 and ten rows per page, and filtered by
 * an optional level, station and device.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//代理商告警列表
class AppAgentAlarmInfo : IRequestApi {
    @JvmField var pageNumber = 1
    @JvmField var pageSize = 10
    @JvmField var level: String? = null
    @JvmField var stationId: String? = null
    @JvmField var deviceId: String? = null

    fun setPageNumber(pageNumber: Int) { this.pageNumber = pageNumber }
    fun setLevel(level: String?) { this.level = level }
    fun setStationId(stationId: String?) { this.stationId = stationId }
    fun setDeviceId(deviceId: String?) { this.deviceId = deviceId }

    override fun getApi(): String {
        return "/agentapp/alarm/appAgentAlarmInfo"
    }
}
