/*
 * Request that stores timezone as the time zone of the owner given by customerId.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

/** 保存业主时区 */
class SaveUserTimezoneApi : IRequestApi {
    /** 业主id */
    var customerId: String? = null

    /** 时区 */
    var timezone: String? = null

    override fun getApi(): String = "/app/timezone/saveUserTimezone"
}
