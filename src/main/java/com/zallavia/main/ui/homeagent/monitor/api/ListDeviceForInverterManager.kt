package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//逆变器管理设备列表
class ListDeviceForInverterManager : IRequestApi {
    var sn: String? = null
    var deviceType: String? = null
    var deviceStatus: String? = null
    var stationId: String? = null
    var companyId: String? = null
    var collectorId: String? = null
    var pageNumber = 1
    var pageSize = 20

    override fun getApi(): String {
        return "/app/device/listDeviceForInverterManager"
    }
}
