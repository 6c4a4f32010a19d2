/*
 * Request for a device's YK setting info, given deviceId and the point's property.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetDeviceYkSettingInfoApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getDeviceYkSettingInfo"
    }
    var deviceId: String? = null
    var property: String? = null
}
