package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

/** The curve (power) types, version 2 a station's or a device's chart can show. */
class ListPowerTypeV2Api : IRequestApi {
    override fun getApi(): String = "/app/statistic/V2/listPowerType"
    var stationId: String? = null
    var deviceId: String? = null
}
