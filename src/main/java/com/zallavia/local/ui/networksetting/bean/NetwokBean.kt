/*
 * Holds the list of NetwokSettingBean entries that requestData receives.
 */
package com.zallavia.local.ui.networksetting.bean

/**
 * /app/getNetworkParam 应答
 */
class NetwokBean {
    var network: List<NetwokSettingBean>? = null
}
