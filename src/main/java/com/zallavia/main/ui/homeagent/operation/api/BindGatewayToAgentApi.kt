/*
 * Request to the bindGatewayToAgent path that binds the collector gatewayId to the operations
 * agent identified by agentId and agentName.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 绑定采集器到运维
 */
class BindGatewayToAgentApi : IRequestApi {
    // 采集器id
    var gatewayId: String? = null
    // 绑定的运维id
    var agentId: Long? = null
    // 绑定的运维名称
    var agentName: String? = null

    override fun getApi(): String {
        return "/server-operation/gateway/bindGatewayToAgent"
    }
}
