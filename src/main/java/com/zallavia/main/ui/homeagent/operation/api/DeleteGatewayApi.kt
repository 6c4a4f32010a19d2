/*
 * Request to the deleteGateway path, where ids holds one or more collector ids joined by commas,
 * such as "3,7".
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 删除采集器
 */
class DeleteGatewayApi : IRequestApi {
    // 待删除的采集器id，多个用英文逗号隔开
    var ids: String? = null

    override fun getApi(): String {
        return "/server-operation/gateway/deleteGateway"
    }
}
