/*
 * Names the endpoint for saving the alarm push configuration and asks for a JSON request body.
 */
package com.zallavia.main.ui.home.mine.usersetting

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class SaveUserPushSettingApi : IRequestApi,IRequestType {

    override fun getApi(): String {
        return  "/app/customer/alarm/setAlarmPushConfig"
    }

    override fun getBodyType(): BodyType {
        return BodyType.JSON
    }
}
