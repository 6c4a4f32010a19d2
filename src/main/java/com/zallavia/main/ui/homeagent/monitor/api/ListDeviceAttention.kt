/*
 * Paged request for followed devices, twenty per page, which FocusOnVm.getDeviceAttention fills
 * with its filters and page and then sends.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//关注的设备
class ListDeviceAttention : IRequestApi {
    var sn: String? = null
    var deviceType: String? = null
    var deviceStatus: String? = null
    var stationId: String? = null
    var pageNumber = 1
    var pageSize = 20

    override fun getApi(): String {
        return "/agentapp/device/listDeviceAttention"
    }
}
