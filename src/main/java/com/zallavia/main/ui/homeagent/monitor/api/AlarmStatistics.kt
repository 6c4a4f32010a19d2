/*
 * Request definition for the alarm statistics endpoint. Callers fill the nullable station, device
 * and level filters either directly through the @JvmField fields or through the setters, and
 * getApi returns the fixed path.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

/**
 * 告警统计
 */
class AlarmStatistics : IRequestApi {

    @JvmField var stationId: String? = null
    @JvmField var deviceId: String? = null
    @JvmField var level: String? = null

    fun setStationId(stationId: String?) { this.stationId = stationId }
    fun setDeviceId(deviceId: String?) { this.deviceId = deviceId }
    fun setLevel(level: String?) { this.level = level }

    override fun getApi(): String {
        return "/app/agent/alarm/statistics"
    }
}
