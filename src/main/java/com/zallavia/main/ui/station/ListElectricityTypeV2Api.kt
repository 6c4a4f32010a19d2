package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

/** The bar (energy) types, version 2 a station's or a device's chart can show. */
class ListElectricityTypeV2Api : IRequestApi {
    override fun getApi(): String = "/app/statistic/V2/listElectricityType"
    var stationId: String? = null
    var deviceId: String? = null
}
