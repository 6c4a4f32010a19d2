/*
 * Save request on the energy schedule path; the class itself carries only deviceId.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SaveEnergyScheduleApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/saveEnergySchedule"
    }
    var deviceId: String? = null
}
