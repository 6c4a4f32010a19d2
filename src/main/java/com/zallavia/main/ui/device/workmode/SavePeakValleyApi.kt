/*
 * Save request on the peak-valley path, carrying only deviceId.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SavePeakValleyApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/savePeakValley"
    }
    var deviceId: String? = null
}
