/*
 * Request parameters for fetching one device's PV configuration on a date, sent to the discrete
 * analysis path.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

class GetPVConfigApi : IRequestApi {

    // 日期
    var date: String? = null

    // 设备id
    var deviceId: Long = 0

    override fun getApi(): String {
        return "/app/analysis/discrete/getPVConfig"
    }
}
