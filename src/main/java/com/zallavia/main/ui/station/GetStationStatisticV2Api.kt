/*
 * Request for V2 plant detail data; all five filter fields start null and the caller sets them
 * before sending.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class GetStationStatisticV2Api : IRequestApi {
    override fun getApi(): String = "/app/Plant/V2/getPlantDetailData"
    var range: Int? = null
    var chooseType: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var stationId: Long? = null
}
