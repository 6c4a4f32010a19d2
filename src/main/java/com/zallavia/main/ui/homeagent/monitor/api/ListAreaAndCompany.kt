/*
 * Requests the areas and the companies under each one, with no parameters.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//区域及其下的公司
class ListAreaAndCompany : IRequestApi {
    override fun getApi(): String {
        return "/neCompanyArea/listAreaAndCompany"
    }
}
