/*
 * Request parameters for the deviation rate analysis of one station at a target time; both fields
 * default to empty strings.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

class GetDeviationRateAnalysis: IRequestApi {

    var targetTime: String = ""
    var stationId: String = ""

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/getDeviationRateAnalysis"
    }
}
