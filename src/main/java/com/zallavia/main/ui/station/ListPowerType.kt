package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

/** The curve (power) types a station's or a device's chart can show. */
class ListPowerType : IRequestApi {
    override fun getApi(): String = "/app/statistic/listPowerType"
    var stationId: String? = null
    var deviceId: String? = null
}
