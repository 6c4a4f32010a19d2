/*
 * Request to the createGateway path that adds a collector from its sn, its brand code factoryType
 * and an ERP order number.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 添加采集器
 */
class CreateGatewayApi : IRequestApi {
    // 采集器sn
    var sn: String? = null
    // 采集器品牌编码
    var factoryType: String? = null
    // ERP单号
    var erpOrderNo: String? = null

    override fun getApi(): String {
        return "/server-operation/gateway/createGateway"
    }
}
