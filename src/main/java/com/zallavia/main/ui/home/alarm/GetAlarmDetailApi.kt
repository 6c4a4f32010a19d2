/*
 * Request for the alarm detail endpoint, carrying an optional eventId.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.http.config.IRequestApi

class GetAlarmDetailApi : IRequestApi{
    /** 告警id */
    var eventId : String?  = null
    override fun getApi(): String  = "/agentapp/alarm/getAlarmDetail"
}
