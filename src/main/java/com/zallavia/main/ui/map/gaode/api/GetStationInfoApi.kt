/*
 * Request descriptor for station detail, sending the numeric station id as its parameter.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

/**
 * 获取电站信息接口
 */

class GetStationInfoApi : IRequestApi {

    override fun getApi(): String {
        return "/station/getStationDetail"
    }

    //电站ID

    var stationId: Long? = null
}
