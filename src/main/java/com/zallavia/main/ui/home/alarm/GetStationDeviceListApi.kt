/*
 * Request for the station device list endpoint, carrying an optional stationId.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.http.config.IRequestApi

/** 根据电站id获取设备列表*/
class GetStationDeviceListApi : IRequestApi{
    /** 电站id*/
    var stationId: Long ?= null

    override fun getApi(): String = "/app/device/listDevice"
}
