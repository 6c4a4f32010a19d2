package com.zallavia.main.ui.homeagent.operation.bean

/** One page of gateways (collectors) for authorization. */
class GatewayPageBean : PageBean<ListGatewayOutput>()
