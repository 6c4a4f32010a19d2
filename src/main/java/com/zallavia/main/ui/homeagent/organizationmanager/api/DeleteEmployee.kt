/*
 * Request object for /employee/deleteEmployee; ids carries the employee ids to remove.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.api

import com.hjq.http.config.IRequestApi

//删除员工账户
class DeleteEmployee : IRequestApi {
    override fun getApi(): String = "/employee/deleteEmployee"
    var ids: String? = null //需要删除的ids
}
