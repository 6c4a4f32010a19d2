/*
 * Describes the request that asks the server to create a discrete analysis for one station and
 * date, with inverter ids left out.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

class CreateAnalysisForDispersionApi : IRequestApi {

    // 站点Id
    var stationId: Long = 0

    // 日期
    var date: String? = null

    // 未分析包含逆变器id
    var nonDeviceIds: String? = null

    override fun getApi(): String {
        return "/app/analysis/discrete/createAnalysis"
    }
}
