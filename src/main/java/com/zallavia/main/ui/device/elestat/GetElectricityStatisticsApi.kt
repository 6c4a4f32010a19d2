/*
 * Request description for the non-V2 electricityStatistics path, holding nullable deviceId,
 * dimension, targetTime and type parameters.
 */
package com.zallavia.main.ui.device.elestat

import com.hjq.http.config.IRequestApi

class GetElectricityStatisticsApi : IRequestApi {
    var deviceId: Long? = null

    var dimension: Int? = null

    var targetTime: String? = null

    var type: String? = null

    override fun getApi(): String {
        return "/app/device/electricityStatistics"
    }
}
