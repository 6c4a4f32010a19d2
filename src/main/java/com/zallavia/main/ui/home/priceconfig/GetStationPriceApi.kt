/*
 * Names the endpoint path for a station's electricity price; stationId holds the station to query.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.http.config.IRequestApi

class GetStationPriceApi: IRequestApi {

    override fun getApi(): String {
        return "/elecPrice/getStationElecPrice"
    }

    /**
     * 电站Id
     */
    var stationId = ""
}
