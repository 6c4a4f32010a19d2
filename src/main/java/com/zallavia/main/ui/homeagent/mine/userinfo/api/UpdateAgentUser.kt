/*
 * Declares no fields of its own; getApi names the employee update path that the request posts to.
 */
package com.zallavia.main.ui.homeagent.mine.userinfo.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

//修改代理商用户信息(JSON)
class UpdateAgentUser : IRequestApi, IRequestType {
    override fun getApi(): String {
        return "/employee/updateEmployee"
    }

    /**
     * Encodes the request body as JSON instead of form fields.
     */
    override fun getBodyType(): BodyType {
        return BodyType.JSON
    }
}
