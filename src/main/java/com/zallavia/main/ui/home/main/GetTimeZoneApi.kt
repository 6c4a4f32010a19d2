/*
 * Parameterless request for the time zone list.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 获取时区列表 */
class GetTimeZoneApi : IRequestApi {
    override fun getApi(): String = "/app/timezone/getTimeZoneList"
}
