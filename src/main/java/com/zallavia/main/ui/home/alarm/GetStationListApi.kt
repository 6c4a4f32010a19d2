/*
 * Request for the power station list, carrying stationName, empty by default.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.http.config.IRequestApi

/** 获取电站列表*/
class GetStationListApi : IRequestApi{

    /** 电站名称*/
    var stationName : String =""

    override fun getApi(): String = "/app/station/listPowerStation"
}
