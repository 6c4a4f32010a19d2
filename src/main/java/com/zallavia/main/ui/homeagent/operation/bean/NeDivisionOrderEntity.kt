/*
 * Holds one ERP order: its id plus its ERP and CRM order numbers.
 */
package com.zallavia.main.ui.homeagent.operation.bean

class NeDivisionOrderEntity {
    var id: Long? = null// orderId
    var erpOrderNo: String? = null// 订单号
    var crmOrderNo: String? = null// 订单号
}
