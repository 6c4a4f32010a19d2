/*
 * Request for the device models of one station that match a keyword; stationId starts null and
 * keyword starts empty.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

/**
 * 根据制定电站设备类型获取设备型号
 */
class GetInverterDeviceModelApi : IRequestApi{

    //电站ID
    public var stationId: String ?= null

    //关键字
    public var keyword: String = ""


    override fun getApi(): String {
        return "/app/device/listDeviceModelWithKeyWord"
    }
}
