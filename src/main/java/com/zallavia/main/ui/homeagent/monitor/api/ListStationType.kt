/*
 * Requests the station types; it takes no parameters.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//电站类型
class ListStationType : IRequestApi {
    override fun getApi(): String {
        return "/app/station/listAppStationType"
    }
}
