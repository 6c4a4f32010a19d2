/*
 * Request descriptor for station deletion, sending ids as one string field.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

class DeleteStation : IRequestApi{
    override fun getApi(): String {
        return "/station/deleteStation"
    }
    var stationIds: String?= null // 用","隔开的多个电站ID

}
