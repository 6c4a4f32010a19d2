/*
 * Request for a device's energy schedule, with deviceId as its only field.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetEnergyScheduleApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getEnergySchedule"
    }
    var deviceId: String? = null
}
