package com.zallavia.main.ui.home.alarm

import com.hjq.http.config.IRequestApi

/** 获取历史告警列表 */
class GetHistoryAlarmApi : IRequestApi {
    /** 电站id */
    var stationId: Long? = null

    /** 设备id */
    var deviceId: Long? = null

    /** 设备串号 */
    var sn: String? = null

    /** 告警级别 */
    var eventLevel: String? = null

    var pageIndex: Int = 1

    var pageSize: Int = 10

    /** 开始时间 yyyy-MM-dd HH:mm:ss */
    var startTime: String? = null

    /** 结束时间 yyyy-MM-dd HH:mm:ss */
    var endTime: String? = null

    override fun getApi(): String = "/app/event/listUserHistoryEvent"
}
