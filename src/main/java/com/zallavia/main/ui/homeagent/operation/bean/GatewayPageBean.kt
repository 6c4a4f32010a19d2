package com.zallavia.main.ui.homeagent.operation.bean

/** One page of gateways (collectors) for authorization; the row type is named here so the parser can build the rows. */
class GatewayPageBean {
    var result: List<ListGatewayOutput>? = null
    var total: Int? = null
}
