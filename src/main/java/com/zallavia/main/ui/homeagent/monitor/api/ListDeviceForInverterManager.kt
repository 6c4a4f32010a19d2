/*
 * Paged device list for the inverter manager, twenty rows per page, filled by
 * FocusOnVm.listDeviceForInverterManager.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//逆变器管理设备列表
class ListDeviceForInverterManager : IRequestApi {
    @JvmField var sn: String? = null
    var deviceType: String? = null
    var deviceStatus: String? = null
    @JvmField var stationId: String? = null
    var companyId: String? = null
    var collectorId: String? = null
    var pageNumber = 1
    var pageSize = 20

    fun setSn(sn: String?) { this.sn = sn }
    fun setStationId(stationId: String?) { this.stationId = stationId }

    override fun getApi(): String {
        return "/app/device/listDeviceForInverterManager"
    }
}
