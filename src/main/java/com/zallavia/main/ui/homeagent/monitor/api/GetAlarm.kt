/*
 * Request for the alarm endpoint, carrying a nullable deviceId plus start and limit values that
 * default to 1 and 10.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

class GetAlarm : IRequestApi {
    var deviceId: String? = null
    var start: Long = 1
    var limit: Long = 10
    override fun getApi(): String {
        return "/agentapp/alarm/getAlarm"
    }
}
