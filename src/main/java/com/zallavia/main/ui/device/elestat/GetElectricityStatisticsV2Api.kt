/*
 * Request description for the V2 electricityStatistics path used by ElectStatVm, with chooseType
 * where the non-V2 request has type.
 */
package com.zallavia.main.ui.device.elestat

import com.hjq.http.config.IRequestApi

class GetElectricityStatisticsV2Api : IRequestApi {
    var deviceId: Long? = null

    var dimension: Int? = null

    var targetTime: String? = null

    var chooseType: String? = null


    override fun getApi(): String {
        return "/app/device/V2/electricityStatistics"
    }
}
