/*
 * Protocol choice with factory id and token strings; every field starts null.
 */
package com.zallavia.local.ui.serverparameter.bean

class ServerProtocolBean {
    var protoId: Int? = null
    var protoName: String? = null
    var factoryId: String? = null
    var token: String? = null
    var configType: Int? = null
}
