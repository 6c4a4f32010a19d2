package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

/** The bar (energy) types a station's or a device's chart can show. */
class ListElectricityTypeApi : IRequestApi {
    override fun getApi(): String = "/app/statistic/listElectricityType"
    var stationId: String? = null
    var deviceId: String? = null
}
