/*
 * Request to the work order report path, keyed by a task id.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api

import com.hjq.http.config.IRequestApi

class WorkOrderReport : IRequestApi {
    override fun getApi(): String {
        return "/workorder/report"
    }

    var taskId: String? = null
}
