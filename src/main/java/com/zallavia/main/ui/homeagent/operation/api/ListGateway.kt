/*
 * Paged request for the collector list. pageNumber starts at 1 and each page holds 10 rows, and
 * the nullable fields narrow the result. Unless orderBy and sort are changed, the rows come back
 * sorted by updateTime, newest first.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 采集器列表
 */
class ListGateway: IRequestApi {
    // 第几页
    var pageNumber: Int = 1
    // 每页多少条数据
    var pageSize: Int = 10
    //筛选条件
    // 运维id
    var agentId: Long? = null
    //  运维
    var agentName: String? = null
    // 创建结束时间”yyyy-mm-dd”
    var creatEndTime: String? = null
    // 创建开始时间””yyyy-mm-dd”
    var creatStartTime: String? = null
    //  ERP订单id
    var erpOrderId: Long? = null
    //  ERP订单号
    var erpOrderNo: String? = null
    // 采集器品牌
    var factoryType: String? = null
    // 所属区域id
    var regionId: Long? = null
    // 采集器sn
    var sn: String? = null
    // 排序字段，默认取更新时间
    var orderBy: String? = "updateTime"
    // 排序顺序 默认desc
    var sort: String? = "desc"

    override fun getApi(): String {
        return "/server-operation/gateway/listGateway"
    }
}
