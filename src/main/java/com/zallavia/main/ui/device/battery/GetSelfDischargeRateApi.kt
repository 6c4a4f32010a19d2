/*
 * Request object for a battery's self-discharge rate, chosen by deviceId, list code and year.
 */
package com.zallavia.main.ui.device.battery

import com.hjq.http.config.IRequestApi

class GetSelfDischargeRateApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getSelfDischargeRate"
    }

    var deviceId: Long = 0
    var code: String? = null
    var year: String? = null
}
