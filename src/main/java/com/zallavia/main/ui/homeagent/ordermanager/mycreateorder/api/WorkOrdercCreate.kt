/*
 * Describes the work order create request: it names the create path and asks for the request body
 * to be sent as JSON.
 */
package com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

/**
 *工单创建
 */
class WorkOrdercCreate : IRequestApi ,IRequestType{
    override fun getApi(): String {
        return "/workorder/create"
    }
    override fun getBodyType(): BodyType? {
        return BodyType.JSON
    }

}
