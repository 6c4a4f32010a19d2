/*
 * Batch-path counterpart of GetPeakValleyApi, likewise carrying only deviceId.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetPeakValleyBatchApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getPeakValleyBatch"
    }
    var deviceId: String? = null
}
