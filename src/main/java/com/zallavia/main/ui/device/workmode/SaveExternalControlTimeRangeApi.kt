/*
 * Save request for external-control time ranges, carrying only deviceId as a field.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SaveExternalControlTimeRangeApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/saveExternalControlTimeRange"
    }
    var deviceId: String? = null
}
