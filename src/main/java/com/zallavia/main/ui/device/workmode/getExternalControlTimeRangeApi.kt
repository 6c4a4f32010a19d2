/*
 * Request for a device's external-control time ranges, with deviceId as its only field.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class getExternalControlTimeRangeApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getExternalControlTimeRange"
    }
    var deviceId: String? = null
}
