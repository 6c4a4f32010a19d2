/*
 * Starts a scan on one device. Its only parameter, deviceId, is a String here, while IvDeviceBean
 * holds it as a Long, so the caller must convert it.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api

import com.hjq.http.config.IRequestApi

class AddScanTask : IRequestApi {

    private var deviceId: String? = null

    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/addScanTask"
    }
}
