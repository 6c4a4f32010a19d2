/*
 * Request for the YK status items of a device point, given deviceId and property.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetDeviceYkStatusItemApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getDeviceYkStatusItem"
    }
    var deviceId: String? = null
    var property: String? = null
}
