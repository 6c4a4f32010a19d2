/*
 * Batch-path counterpart of SaveEnergyScheduleApi, likewise carrying only deviceId.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SaveEnergyScheduleBatchApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/saveEnergyScheduleBatch"
    }
    var deviceId: String? = null
}
