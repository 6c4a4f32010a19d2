/*
 * Points the HTTP layer at the saveUserElecPrice path and tells it to encode the request body as
 * JSON.
 */
package com.zallavia.main.ui.home.priceconfig

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class SaveConsumerPriceApi : IRequestApi, IRequestType {
    override fun getApi(): String {
        return "/elecPrice/saveUserElecPrice"
    }

    override fun getBodyType(): BodyType {
        return BodyType.JSON
    }
}
