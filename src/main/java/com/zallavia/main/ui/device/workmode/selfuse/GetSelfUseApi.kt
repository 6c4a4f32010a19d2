/*
 * Describes the request for the self-use consumption path, carrying the device id to send.
 */
package com.zallavia.main.ui.device.workmode.selfuse

import com.hjq.http.config.IRequestApi

class GetSelfUseApi : IRequestApi {
    override fun getApi(): String {
        return "/app/device/selfUseConsume"
    }

    var deviceId: Long? = null
}
