/*
 * Request descriptor carrying only the endpoint path and the numeric station id.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

/**
 * Describe：清空电站当天数据
 */
class ClearStationStatisticDataApi :IRequestApi {
    override fun getApi(): String {
        return  "/station/clearStationStatisticData"
    }

     var stationId: Long? = null

}
