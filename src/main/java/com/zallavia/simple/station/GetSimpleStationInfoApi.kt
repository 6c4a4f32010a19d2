/*
 * Request definition for the concise station detail endpoint, carrying a stationId.
 */
package com.zallavia.simple.station

import com.hjq.http.config.IRequestApi

class GetSimpleStationInfoApi: IRequestApi {

    var stationId: Long? = null
    override fun getApi(): String {
        return "/app/Plant/getPlantDetailConciseInfo"
    }
}
