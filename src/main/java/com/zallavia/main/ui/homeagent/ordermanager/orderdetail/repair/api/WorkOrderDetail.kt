/*
 * Request for the detail of one work order, identified by its process instance id.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api

import com.hjq.http.config.IRequestApi

// 工单详情
class WorkOrderDetail : IRequestApi {
    override fun getApi(): String {
        return "/workorder/detail"
    }

    var processInstanceId: String? = null
}
