/*
 * Builds the request for the current alarm list, filtered by station, device, SN and level.
 * GetHistoryAlarmApi reuses these filters.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.http.config.IRequestApi

/** 获取当前告警列表 */
open class GetUserAlarmApi : IRequestApi {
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

    override fun getApi(): String = "/app/event/listUserEvent"
}
