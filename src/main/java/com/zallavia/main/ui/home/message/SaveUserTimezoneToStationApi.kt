/*
 * Request that applies the owner's time zone to all stations, keyed by customerId.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

/** 业主时区应用到全部电站 */
class SaveUserTimezoneToStationApi : IRequestApi {
    /** 业主id */
    var customerId: String? = null

    override fun getApi(): String = "/app/timezone/saveUserTimezoneToStation"
}
