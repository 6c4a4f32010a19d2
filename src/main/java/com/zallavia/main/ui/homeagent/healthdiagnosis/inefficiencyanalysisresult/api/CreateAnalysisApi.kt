/*
 * Holds the parameters that start an analysis at the path getApi returns: a station id, a start
 * date, an end date, and nonDeviceIds as a single String. Each setter only stores its value, so a
 * field never set stays null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

class CreateAnalysisApi : IRequestApi {

    private var startDate: String? = null

    private var endDate: String? = null

    private var stationId: Long? = null

    private var nonDeviceIds: String? = null

    fun setStartDate(startDate: String?) {
        this.startDate = startDate
    }

    fun setEndDate(endDate: String?) {
        this.endDate = endDate
    }

    fun setStationId(stationId: Long?) {
        this.stationId = stationId
    }

    fun setNonDeviceIds(nonDeviceIds: String?) {
        this.nonDeviceIds = nonDeviceIds
    }

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/createAnalysis"
    }
}
