/*
 * Describes the endpoint for saving a station's time zone, sent with a JSON body.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class SaveStationTimezoneApi : IRequestApi, IRequestType {
    override fun getApi(): String {
        return "/app/timezone/saveStationTimezone"
    }

    /**
     * Request fields are serialized as a JSON object.
     */
    override fun getBodyType(): BodyType {
        return BodyType.JSON
    }
}
