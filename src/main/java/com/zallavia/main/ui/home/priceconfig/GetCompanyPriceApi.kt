/*
 * Names the endpoint path for a company's electricity price; companyId holds the company to query.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.http.config.IRequestApi

class GetCompanyPriceApi : IRequestApi {

    override fun getApi(): String {
        return "/elecPrice/getCompanyElecPrice"
    }

    /**
     * 公司Id
     */
    var companyId = ""
}
