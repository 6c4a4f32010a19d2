/*
 * Request parameters for fetching the PV discrete-rate analysis detail of one inverter for a date.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api

import com.hjq.http.config.IRequestApi

class GetAppPVDiscreteRateAnalysisDetail: IRequestApi {
    /**
     *逆变器设备ID
     */
    var deviceSn: String? = null

    /**
     * 查询日期
     */
    var date: String? = null

    /**
     * Sent alongside date, and null until a caller sets it.
     */
    var time: String? = null

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/getAppPVDiscreteRateAnalysisDetail"
    }
}
