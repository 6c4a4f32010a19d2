/*
 * Request for the station time zones of the owner given by customerId.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

/** 获取电站时区 */
class GetStationTimezoneApi : IRequestApi {
    /** 业主id */
    var customerId: String? = null

    override fun getApi(): String = "/app/timezone/getStationTimezone"
}
