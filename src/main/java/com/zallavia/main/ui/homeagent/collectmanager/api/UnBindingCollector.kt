/*
 * Request that unbinds the collector given by collectorId through the endpoint path.
 */
package com.zallavia.main.ui.homeagent.collectmanager.api

import com.hjq.http.config.IRequestApi

class UnBindingCollector: IRequestApi {

    override fun getApi(): String {
        return "/app/device/unBindingCollector"
    }

    var collectorId: String? = null
}
