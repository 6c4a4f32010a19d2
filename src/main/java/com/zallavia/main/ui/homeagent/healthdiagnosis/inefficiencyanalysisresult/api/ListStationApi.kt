/*
 * Paged station query by name. It is open so that ListStationForDispersionApi keeps these fields
 * and setters and changes only the path. A field never set stays null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

open class ListStationApi : IRequestApi {

    private var stationName: String? = null

    private var pageNumber: Int? = null

    private var pageSize: Int? = null

    fun setStationName(stationName: String?) {
        this.stationName = stationName
    }

    fun setPageNumber(pageNumber: Int?) {
        this.pageNumber = pageNumber
    }

    fun setPageSize(pageSize: Int?) {
        this.pageSize = pageSize
    }

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/listStation"
    }
}
