/*
 * Takes no parameters, so all instances are interchangeable.
 */
package com.zallavia.main.ui.homeagent.main.api

import com.hjq.http.config.IRequestApi

//用户统计
class GetCustomerStatistics : IRequestApi {
    override fun getApi(): String {
        return "/app/agent/getCustomerStatistics"
    }
}
