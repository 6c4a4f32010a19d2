/*
 * Request to the listDivisionLikeOrderNo path that searches ERP orders by the order number held in
 * erpOrderNo.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 获取erp订单
 */
class ListDivisionLikeOrderNoApi : IRequestApi {
    var erpOrderNo: String? = null

    override fun getApi(): String {
        return "/server-operation/divisionOrder/listDivisionLikeOrderNo"
    }
}
