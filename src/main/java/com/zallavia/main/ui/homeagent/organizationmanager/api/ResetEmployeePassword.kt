/*
 * Request object for /employee/resetUserPassword; ids carries the target employee ids.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.api

import com.hjq.http.config.IRequestApi

//重置账户密码
class ResetEmployeePassword : IRequestApi {
    override fun getApi(): String = "/employee/resetUserPassword"
    var ids: String? = null
}
