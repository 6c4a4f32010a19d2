/*
 * Request definition for the device run data endpoint, keyed by deviceId.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//获取设备运行参数API
class GetDeviceRunDataApi : IRequestApi {
    //设备ID
    var deviceId: Long? = null

    override fun getApi(): String {
        return "/app/device/getDeviceRunData2"
    }
}
