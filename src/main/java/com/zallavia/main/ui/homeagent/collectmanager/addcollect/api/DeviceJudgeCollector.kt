package com.zallavia.main.ui.homeagent.collectmanager.addcollect.api

import com.hjq.http.config.IRequestApi

/**
 * 采集器合规判断: whether the collector may be bound to the station
 * */
class DeviceJudgeCollector : IRequestApi {

    // 采集器sn
    var sn: String? = null

    // 电站id
    var stationId: String? = null

    override fun getApi(): String {
        return "/app/device/deviceJudgeCollector"
    }

}
