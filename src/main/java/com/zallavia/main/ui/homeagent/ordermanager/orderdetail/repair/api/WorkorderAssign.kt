/*
 * Request that assigns a work order task to someone, carrying the task id, the assignee's id and a
 * message.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api

import com.hjq.http.config.IRequestApi

// 工单派给当前登录代理商或者运营商底下的员工
class WorkorderAssign : IRequestApi {
    override fun getApi(): String {
        return "/workorder/assign"
    }

    var taskId: String? = null
    var assignId: String? = null
    var msg: String? = null

}
