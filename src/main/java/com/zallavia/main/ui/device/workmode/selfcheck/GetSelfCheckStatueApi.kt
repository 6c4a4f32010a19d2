/*
 * Describes the HTTP request for a device's self-check state; callers set deviceId, which stays 0
 * unless assigned.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import com.hjq.http.config.IRequestApi

class GetSelfCheckStatueApi : IRequestApi {

    override fun getApi(): String {
        return "/debug/getSelfCheckState"
    }

    var deviceId: Long = 0
}
