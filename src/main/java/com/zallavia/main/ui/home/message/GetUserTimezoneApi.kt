/*
 * Request for the time zone of the owner given by customerId.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

/** 获取业主时区 */
class GetUserTimezoneApi : IRequestApi {
    /** 业主id */
    var customerId: String? = null

    override fun getApi(): String = "/app/timezone/getUserTimezone"
}
