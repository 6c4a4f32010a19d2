/*
 * Request for plant info; unlike its siblings, stationId starts at 0L rather than null.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class GetStationInfoApi : IRequestApi {
    override fun getApi(): String = "/app/Plant/getPlantInfo"

    //电站Id
    var stationId: Long? = 0L
}
