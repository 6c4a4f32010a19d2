/*
 * Request with no parameters; the path from getApi is appended to the configured server address.
 */
package com.zallavia.main.ui.homeagent.mine.userinfo.api

import com.hjq.http.config.IRequestApi

//代理商用户信息
class GetAgentUser : IRequestApi {
    override fun getApi(): String {
        return "/employee/getAgentUser"
    }
}
