/*
 * Request definition for the station detail post; the caller sets stationId before sending it.
 */
package com.zallavia.main.ui.station.microgrip

import com.hjq.http.config.IRequestApi

/**
 *  微网站点详情入参
 */
class GetMircoStationInfoApi:IRequestApi {
    /**
     * 站点id
     */
    var stationId: Long = 0L
    override fun getApi(): String {
        return "/app/Plant/getEmsPlantDetailInfo"
    }
}
