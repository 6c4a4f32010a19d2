/*
 * Holds the edit form state: the autoIp and autoDns flags, plus the IP, netmask, gateway, dns and
 * subDns addresses, each split into four nullable string parts numbered 1 to 4.
 */
package com.zallavia.local.ui.networksetting.bean

/**
 * 编辑网口时各地址按段输入的值
 */
class EditNetwokSettingBean {
    var autoIp: Boolean? = null
    var autoDns: Boolean? = null
    /**
     * The parts stay strings, so empty or non-numeric input is held exactly as typed.
     */
    var ip1: String? = null
    var ip2: String? = null
    var ip3: String? = null
    var ip4: String? = null
    var netmask1: String? = null
    var netmask2: String? = null
    var netmask3: String? = null
    var netmask4: String? = null
    var gateway1: String? = null
    var gateway2: String? = null
    var gateway3: String? = null
    var gateway4: String? = null
    var dns1: String? = null
    var dns2: String? = null
    var dns3: String? = null
    var dns4: String? = null
    var subDns1: String? = null
    var subDns2: String? = null
    var subDns3: String? = null
    var subDns4: String? = null
}
