/*
 * Names the endpoint path for a user's electricity price; userId holds the user to query.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.http.config.IRequestApi

class GetConsumerPriceApi : IRequestApi {

    override fun getApi(): String {
        return "/elecPrice/getUserElecPrice"
    }

    /**
     * 用户Id
     */
    var userId = ""
}
