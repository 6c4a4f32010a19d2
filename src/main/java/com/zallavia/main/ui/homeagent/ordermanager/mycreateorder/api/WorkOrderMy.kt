/*
 * Request for one page of work orders filtered by type, level, start and end time and userId; ten
 * rows from page 1 by default.
 */
package com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.api

import com.hjq.http.config.IRequestApi

//我创建的工单
class WorkOrderMy : IRequestApi {
    var type: String? = null
    var level: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var userId: String? = null
    var pageNumber = 1
    var pageSize = 10

    override fun getApi(): String {
        return "/workorder/my"
    }
}
