package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

/** Station power and energy statistics for one period (range) of one type. */
class GetStationStatisticApi : IRequestApi {
    override fun getApi(): String = "/app/Plant/getPlantDetailData"
    var stationId: Long? = null
    var startTime: String? = null
    var endTime: String? = null
    var type: Int? = null
    var range: Int? = null
}
