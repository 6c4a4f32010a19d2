/*
 * Request for the device list endpoint, with start and limit defaulting to 1 and 10 and a deviceSn
 * that is never null.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

class ListDeviceOfOm : IRequestApi {
    var start: Long = 1
    var limit: Long = 10
    override fun getApi(): String {
        return "/agentapp/device/listDeviceOfOm"
    }

    var deviceSn = ""
}
