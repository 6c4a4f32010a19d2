/*
 * Describes the request for one PV entry's info by endpoint path, with pvId as a field that may be
 * null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api

import com.hjq.http.config.IRequestApi

class GetPvInfo : IRequestApi {
    var pvId: String? = null
    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/getPvInfo"
    }
}
