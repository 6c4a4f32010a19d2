/*
 * Describes the HTTP request for a device's self-check report; callers set deviceId, which stays 0
 * unless assigned.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import com.hjq.http.config.IRequestApi

class GetSelfCheckReportApi : IRequestApi {

    override fun getApi(): String {
        return "/debug/getSelfCheckReport"
    }

    var deviceId: Long = 0
}
