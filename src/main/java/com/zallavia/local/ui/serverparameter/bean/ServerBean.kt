/*
 * Plain nullable holder for one remote server entry; every field stays null until it is set.
 */
package com.zallavia.local.ui.serverparameter.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * 远程服务器（A/B）：是否启用、地址类型（netType 0 URL、1 IP）、地址、端口、协议
 */
class ServerBean {
    /**
     * The JSON key is fixed on both getter and setter, so reading and writing both use isEnable.
     */
    @get:JSONField(name = "isEnable")
    @set:JSONField(name = "isEnable")
    var isEnable: Boolean? = null
    var netType: Int? = null
    var ip: String? = null
    var url: String? = null
    var port: Int? = null
    var protoType: Int? = null
    var protocol: ServerProtocolBean? = null
}
