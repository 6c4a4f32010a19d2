/*
 * Request without parameters; it has no fields, so every instance asks for the same path.
 */
package com.zallavia.main.ui.homeagent.main.api

import com.hjq.http.config.IRequestApi

//采集器统计
class GetCollectorStatistics : IRequestApi {
    override fun getApi(): String {
        return "/app/agent/getCollectorStatistics"
    }
}
