/*
 * Request for a station's run data, keyed by a nullable stationId that starts null.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//获取电站运行数据
class GetStationRunDataApi : IRequestApi{

    //电站ID
    public var stationId: Long?= null

    override fun getApi(): String {
        return "/app/device/getEmsRunData"
    }
}
