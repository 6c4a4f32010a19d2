/*
 * Request descriptor for company area listing on a separate path, keyed by companyId.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

class ListNeCompanyAreaCode: IRequestApi {
    override fun getApi(): String {
        return "/neCompanyArea/listNeCompanyArea"
    }

    var companyId:String? = null
}
