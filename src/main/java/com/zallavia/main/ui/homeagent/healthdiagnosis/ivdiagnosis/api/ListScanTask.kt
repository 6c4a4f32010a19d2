/*
 * Paged query for scan tasks that takes a deviceSn and a page number but no page size. A field
 * never set stays null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api

import com.hjq.http.config.IRequestApi

class ListScanTask : IRequestApi {

    private var deviceSn: String? = null

    private var pageNumber: Int? = null

    fun setDeviceSn(deviceSn: String?) {
        this.deviceSn = deviceSn
    }

    fun setPageNumber(pageNumber: Int?) {
        this.pageNumber = pageNumber
    }

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/listScanTask"
    }
}
