/*
 * Request object for /employee/inActivateEmployee; ids carries the target employee ids.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.api

import com.hjq.http.config.IRequestApi

//禁用员工
class InActivateEmployee : IRequestApi {
    override fun getApi(): String = "/employee/inActivateEmployee"
    var ids: String? = null
}
