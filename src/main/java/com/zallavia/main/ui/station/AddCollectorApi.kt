/*
 * Request for the add-collector endpoint, carrying a station id and a collector serial.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class AddCollectorApi : IRequestApi {
    override fun getApi(): String = "/app/device/addCollector"

    /**
     * 电站id
     */
    var stationId:Long? =null
    /**
     * 采集器sn
     */
    var sn:String? =null
}
