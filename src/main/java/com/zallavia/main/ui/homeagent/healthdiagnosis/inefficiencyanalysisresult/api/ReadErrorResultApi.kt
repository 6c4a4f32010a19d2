/*
 * Request without parameters for the path in getApi; it has no fields, so all instances are alike.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

import com.hjq.http.config.IRequestApi

class ReadErrorResultApi : IRequestApi {

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/readErrorResult"
    }
}
