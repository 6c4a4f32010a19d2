/*
 * Request definition for the collector-unbind path, with both ids null until the caller sets them.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class UnBindCollectorApi: IRequestApi {

    var stationId: Long? = null
    var collectorId: Long? = null

    override fun getApi(): String {
        return "/app/device/unBindingCollectorInApp"
    }
}
