package com.zallavia.main.ui.homeagent.operation.bean

class ListGatewayOutput {
    /**
     * Non-null and false by default, so every row starts unchecked.
     */
    var isChecked = false
    /**
     * Long here, while BindGatewayToAgentApi takes gatewayId as a String.
     */
    var gatewayId: Long? = null // 采集器id
    var sn: String? = null // 采集器sn
    var factoryType: String? = null // 采集器品牌
    var agentId: Long? = null // 运维ID
    var agentName: String? = null // 运维名称
    var agentAbbreviation: String? = null // 运维品牌简称
    var regionId: Long? = null // 所属区域
    var regionName: String? = null //所属区域名称
    var erpOrderId: Long? = null //ERP订单id
    var erpOrderNo: String? = null //ERP订单号
    var crmOrderNo: String? = null //CRM订单号
    var createTime: String? = null //创建时间
    var updateTime: String? = null //更新时间
}
