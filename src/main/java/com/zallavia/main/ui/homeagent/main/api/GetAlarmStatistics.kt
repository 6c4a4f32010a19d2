/*
 * Takes no parameters. Its path sits under /app/agent/alarm, one level below the other statistics
 * requests.
 */
package com.zallavia.main.ui.homeagent.main.api

import com.hjq.http.config.IRequestApi

//告警统计
class GetAlarmStatistics : IRequestApi {
    override fun getApi(): String {
        return "/app/agent/alarm/getAlarmStatistics"
    }
}
