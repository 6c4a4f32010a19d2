/*
 * Request for power data of one station, and optionally one device, over a range; the time bounds
 * are skipped for all-time data.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class ListPowerDataApi : IRequestApi {
    override fun getApi(): String = "/app/statistic/listPowerData"

    //2：日，3：月，4：年，5：全部
    var range: Int? = null
    var stationId: Long? = null

    //0 local 2 remote 1 flow
    var types: String? = null

    //当全部数据 startTime和endTime不用填
    var startTime: String? = null
    var endTime: String? = null
    var deviceId: Long? = null
}
