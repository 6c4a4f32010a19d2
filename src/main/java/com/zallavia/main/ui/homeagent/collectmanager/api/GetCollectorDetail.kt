/*
 * Request for one collector's detail; collectorId selects which collector the endpoint returns.
 */
package com.zallavia.main.ui.homeagent.collectmanager.api

import com.hjq.http.config.IRequestApi

class GetCollectorDetail : IRequestApi {

    override fun getApi(): String {
        return "/agentapp/collector/getCollectorDetail"
    }

    var collectorId: String? = null
}
