/*
 * Request for the partial-offline count endpoint, carrying an optional stationId.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.http.config.IRequestApi

class GetPartialOfflineNumApi: IRequestApi {
    /** 电站id*/
    var stationId : Long ?=null
    override fun getApi(): String = "/app/Plant/getPartialOfflineNum"
}
