package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

/** The station types a station list can be filtered by. */
class GetStationTypeApi : IRequestApi {
    override fun getApi(): String = "/app/station/listAppStationType"
}
