/*
 * Holds the fields of a new work order, each null until set; urls is mutable so attachment
 * addresses can be added one by one.
 */
package com.zallavia.main.ui.homeagent.ordermanager.createorder.bean

/** JSON body of /workorder/create. */
class CreateParamBean {
    var type: Int? = null
    var level: Int? = null
    var describe: String? = null
    var deviceId: String? = null
    var eventCode: String? = null
    var eventCreateTime: String? = null
    var stationId: String? = null
    var urls: MutableList<String>? = null
}
