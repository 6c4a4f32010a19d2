/*
 * Request for plant detail info, keyed only by a stationId that starts null.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class GetStationOverviewApi : IRequestApi {
    override fun getApi(): String = "/app/Plant/getPlantDetailInfo"

    //电站Id
    var stationId: Long? = null
}
