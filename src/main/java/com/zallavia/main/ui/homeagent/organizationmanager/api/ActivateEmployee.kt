/*
 * Request object for /employee/activateEmployee; ids carries the target employee ids.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.api

import com.hjq.http.config.IRequestApi

//启用员工
class ActivateEmployee : IRequestApi {
    override fun getApi(): String = "/employee/activateEmployee"
    var ids: String? = null
}
