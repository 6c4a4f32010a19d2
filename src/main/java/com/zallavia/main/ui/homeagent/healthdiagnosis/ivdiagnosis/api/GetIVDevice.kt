/*
 * Paged query for the path in getApi that takes a device string and a page number. Unlike
 * ListDeviceApi, it has no page size or station.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api

import com.hjq.http.config.IRequestApi

class GetIVDevice : IRequestApi {

    private var device: String? = null

    private var pageNumber: Int? = null

    fun setDevice(device: String?) {
        this.device = device
    }

    fun setPageNumber(pageNumber: Int?) {
        this.pageNumber = pageNumber
    }

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/getIvDevice"
    }
}
