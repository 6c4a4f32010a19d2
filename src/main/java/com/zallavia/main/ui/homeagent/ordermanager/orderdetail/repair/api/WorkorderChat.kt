/*
 * Request that sends a chat message on a work order, which it identifies by its process instance
 * id.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api

import com.hjq.http.config.IRequestApi

// 发送消息
class WorkorderChat : IRequestApi {
    override fun getApi(): String {
        return "/workorder/chat"
    }

    var processInstanceId: String? = null
    var message: String? = null
}
