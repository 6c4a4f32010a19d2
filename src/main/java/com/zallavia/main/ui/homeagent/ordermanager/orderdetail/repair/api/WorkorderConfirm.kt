/*
 * Request that confirms a work order task, carrying the task id, a message and the confirmed flag
 * as a string.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api

import com.hjq.http.config.IRequestApi

class WorkorderConfirm : IRequestApi {
    override fun getApi(): String {
        return "/workorder/confirm"
    }

    var taskId: String? = null
    var msg: String? = null
    var confirmed: String? = null
}
