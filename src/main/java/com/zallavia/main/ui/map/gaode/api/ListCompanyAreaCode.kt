/*
 * Request descriptor for company area codes; companyId may be left null.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

class ListCompanyAreaCode: IRequestApi {

    override fun getApi(): String {
        return "/app/company/listCompanyAreaCode"
    }

    var companyId:String? = null
}
