/*
 * Request object: getApi gives the endpoint path, and plantId is the parameter sent.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//采集器设备类型
class GetLoggerDeviceTypeApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/listLoggerDeviceType"
    }

    var plantId: Long = 0
}
