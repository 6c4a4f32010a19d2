/*
 * Batch-path counterpart of GetEnergyScheduleApi, likewise carrying only deviceId.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetEnergyScheduleBatchApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getEnergyScheduleBatch"
    }
    var deviceId: String? = null
}
