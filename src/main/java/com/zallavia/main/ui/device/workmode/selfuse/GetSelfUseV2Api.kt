/*
 * Describes the V2 self-use consumption request; SelfUseVm posts this one with the device id it is
 * given.
 */
package com.zallavia.main.ui.device.workmode.selfuse

import com.hjq.http.config.IRequestApi

class GetSelfUseV2Api : IRequestApi {
    override fun getApi(): String {
        return "/app/device/V2/selfUseConsume"
    }

    var deviceId: Long? = null
}
