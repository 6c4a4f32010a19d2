/*
 * Request definition for the device detail endpoint, keyed by one device id.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//获取设备详情信息API
class GetDeviceDetailApi : IRequestApi {
    //设备ID
    var deviceId: Long? = null

    override fun getApi(): String {
        return "/app/device/getDeviceDetailData"
    }
}
