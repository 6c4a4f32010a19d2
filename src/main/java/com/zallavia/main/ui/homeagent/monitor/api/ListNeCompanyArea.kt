/*
 * Request for the company-area list endpoint, carrying only a nullable companyId, with getApi
 * returning a fixed path.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

/**
 * 查找公司下关联的所有区域
 */
class ListNeCompanyArea : IRequestApi {
    var companyId: String? = null
    override fun getApi(): String {
        return "/neCompanyArea/listNeCompanyArea"
    }
}
