/*
 * Paged device query for a station that also takes a device string. It is open so that
 * ListDeviceForDispersionApi can reuse these four fields and setters and override only the path.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

open class ListDeviceApi : IRequestApi {

    private var device: String? = null

    private var stationId: Long? = null

    private var pageSize: Int? = null

    private var pageNumber: Int? = null

    fun setDevice(device: String?) {
        this.device = device
    }

    fun setStationId(stationId: Long?) {
        this.stationId = stationId
    }

    fun setPageSize(pageSize: Int?) {
        this.pageSize = pageSize
    }

    fun setPageNumber(pageNumber: Int?) {
        this.pageNumber = pageNumber
    }

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/listDevice"
    }
}
