/*
 * Request for a station's device counts; stationId is nullable but starts at zero, not null.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//获取电站设备数量
class GetStationDeviceApi : IRequestApi {
    //电站ID
    public  var stationId : Long ?= 0

    override fun getApi(): String {
        return "/app/station/getStationDevice"
    }

}
