/*
 * Mutable protocol record: numeric id, name, protocol type, config type, all nullable.
 */
package com.zallavia.local.ui.serverparameter.bean

class RemoteProtocol {
    var protoId: Int? = null
    var protoName: String? = null
    var protoType: Int? = null
    var configType: Int? = null
}
