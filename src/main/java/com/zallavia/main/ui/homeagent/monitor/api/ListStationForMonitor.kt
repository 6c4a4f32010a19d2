/*
 * Station list used by the filters; @JvmField on stationName keeps the explicit setStationName
 * from clashing with a generated setter.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//代理商电站列表(筛选用)
class ListStationForMonitor : IRequestApi {
    @JvmField var stationName: String? = null
    var companyId: String? = null

    fun setStationName(stationName: String?) { this.stationName = stationName }

    override fun getApi(): String {
        return "/app/station/listPowerStation"
    }
}
