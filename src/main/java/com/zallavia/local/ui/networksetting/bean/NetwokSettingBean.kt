/*
 * One network port's settings: name, MAC, IP, netmask, gateway, dns and sub_dns strings, plus the
 * integers type_f, dns_type_f and is_show, which default to 0.
 */
package com.zallavia.local.ui.networksetting.bean

/**
 * 采集器的一个网口（/app/getNetworkParam）：type_f/dns_type_f 为 1 时自动获取，is_show 为 3 时可编辑
 */
class NetwokSettingBean {
    var id: Int = 0
    var name: String? = null
    var mac_f: String? = null
    var ip_f: String? = null
    var netmask_f: String? = null
    var gateway_f: String? = null
    var dns: String? = null
    var sub_dns: String? = null
    var type_f: Int = 0
    var dns_type_f: Int = 0
    var is_show: Int = 0
}
