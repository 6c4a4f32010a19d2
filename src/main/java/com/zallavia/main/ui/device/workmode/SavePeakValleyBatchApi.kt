/*
 * Batch-path counterpart of SavePeakValleyApi, likewise carrying only deviceId.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SavePeakValleyBatchApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/savePeakValleyBatch"
    }
    var deviceId: String? = null
}
