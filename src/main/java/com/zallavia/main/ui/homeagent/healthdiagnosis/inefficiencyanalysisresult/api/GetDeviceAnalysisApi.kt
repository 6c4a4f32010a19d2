/*
 * Request parameters for fetching one device's discrete analysis for a date; deviceId defaults to
 * 0 and the other fields to null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

class GetDeviceAnalysisApi : IRequestApi {

    // 设备Id
    var deviceId: Long = 0

    // 时间
    var date: String? = null

    var pvConfigSign: String? = null

    override fun getApi(): String {
        return "/app/analysis/discrete/getDeviceAnalysis"
    }
}
