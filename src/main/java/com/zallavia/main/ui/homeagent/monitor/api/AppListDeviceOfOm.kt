/*
 * Paged device list request with twenty rows per page; FocusOnVm.listDeviceOfOm fills the filters,
 * naming the collector by sn and the station by name, and sets pageNumber.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//运维设备列表
class AppListDeviceOfOm : IRequestApi {
    var sn: String? = null
    var deviceType: String? = null
    var deviceStatus: String? = null
    var stationName: String? = null
    var companyId: String? = null
    var collectorSn: String? = null
    var pageNumber = 1
    var pageSize = 20

    override fun getApi(): String {
        return "/app/device/listDeviceOfOm"
    }
}
