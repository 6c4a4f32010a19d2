package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

/**
 * 告警统计
 */
class AlarmStatistics : IRequestApi {

    /**
     * All three filters are nullable and stay unset until the caller assigns them.
     */
    var stationId: String? = null
    var deviceId: String? = null
    var level: String? = null

    override fun getApi(): String {
        return "/app/agent/alarm/statistics"
    }
}
