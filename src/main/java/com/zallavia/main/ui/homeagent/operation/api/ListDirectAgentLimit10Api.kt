/*
 * Request to the listDirectAgentLimit10 path that fetches operations agents, filtered by the
 * agentName field.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 获取运维
 */
class ListDirectAgentLimit10Api: IRequestApi {
    // 运维名称
    var agentName: String? = null
    override fun getApi(): String {
        return "/server-operation/directAgent/listDirectAgentLimit10"
    }
}
