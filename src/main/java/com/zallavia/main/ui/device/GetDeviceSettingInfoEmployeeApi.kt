/*
 * Request for one device's setting info through the employee-side endpoint, keyed by deviceId.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//获取设备配置参数API
class GetDeviceSettingInfoEmployeeApi : IRequestApi {
    //设备ID
    var deviceId: Long? = null

    override fun getApi(): String {
        return "/app/device/getDeviceSettingInfoForEmployee"
    }
}
