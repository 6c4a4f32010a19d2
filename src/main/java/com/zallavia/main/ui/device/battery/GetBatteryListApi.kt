/*
 * Request object listing a device's batteries; deviceId is its parameter.
 */
package com.zallavia.main.ui.device.battery

import com.hjq.http.config.IRequestApi

class GetBatteryListApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getBatteryList"
    }

    var deviceId: Long = 0
}
