/*
 * Request parameters for creating a discrete-rate analysis for a station at a target time, with an
 * optional inverter serial.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api

import com.hjq.http.config.IRequestApi

class CreateDiscreteRateAnalysis : IRequestApi {

    /**
     * 目标时间
     */
    var targetTime: String = ""

    /**
     * 所选电站
     */
    var stationId: String = ""

    /**
     * 逆变器sn
     */
    var deviceId: String? = null

    /**
     * The endpoint path is fixed; deviceId starts null, while targetTime and stationId start as
     * empty strings.
     */
    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/createDiscreteRateAnalysis"
    }
}
