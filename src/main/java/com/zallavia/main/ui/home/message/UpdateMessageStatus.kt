/*
 * Describes a request to the "/updateReadingStatus" endpoint sent with a JSON body; the class has
 * no fields of its own.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class UpdateMessageStatus : IRequestApi, IRequestType {
    override fun getApi(): String {
        return "/updateReadingStatus"
    }

    override fun getBodyType(): BodyType {
        return BodyType.JSON
    }


}
