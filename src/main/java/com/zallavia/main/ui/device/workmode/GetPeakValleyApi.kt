/*
 * Request for a device's peak-valley data, with deviceId as its only field.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetPeakValleyApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getPeakValley"
    }
    var deviceId: String? = null
}
