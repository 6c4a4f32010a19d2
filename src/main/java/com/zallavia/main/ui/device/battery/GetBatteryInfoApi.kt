/*
 * Request object for one battery's info: the endpoint path, plus deviceId and the list code.
 */
package com.zallavia.main.ui.device.battery

import com.hjq.http.config.IRequestApi

class GetBatteryInfoApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getBatteryInfo"
    }

    var deviceId: Long = 0
    var code: String? = null
}
