/*
 * Request for the list of operator staff from the select path, filtered by an optional keyword.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api

import com.hjq.http.config.IRequestApi

// 获取运营商人员
class EmployeeOfOperators : IRequestApi {
    override fun getApi(): String {
        return "/select/employeeOfOperators"
    }

    var keyword: String? = null
}
