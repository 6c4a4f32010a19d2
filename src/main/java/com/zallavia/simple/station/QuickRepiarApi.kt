/*
 * Request definition for the station repair endpoint, carrying a station id and a free-text
 * description.
 */
package com.zallavia.simple.station

import com.hjq.http.config.IRequestApi

class QuickRepiarApi: IRequestApi {

    var stationId: Long? = null
    var describe: String = ""

    //报修
    override fun getApi(): String {
        return "/workorder/stationRepair"
    }
}
