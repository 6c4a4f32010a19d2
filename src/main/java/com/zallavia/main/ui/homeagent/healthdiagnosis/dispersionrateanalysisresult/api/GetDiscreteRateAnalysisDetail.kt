/*
 * Request parameters for fetching a discrete-rate analysis detail by inverter serial and start
 * time, both null until set.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api

import com.hjq.http.config.IRequestApi

class GetDiscreteRateAnalysisDetail : IRequestApi {

    /**
     * 查询日期
     */
    var startTime: String? = null

    /**
     * 逆变器设备ID
     */
    var deviceSn: String? = null

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/getDiscreteRateAnalysisDetail"
    }
}
