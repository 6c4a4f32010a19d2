/*
 * Names the endpoint path that starts a device self-check; deviceId travels with the request.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import com.hjq.http.config.IRequestApi

//设备自检
class StartSelfCheckApi : IRequestApi {
    override fun getApi(): String {
        return "/debug/startSelfCheck"
    }
    var deviceId: Long = 0
}
