/*
 * Returns the run-data path through getApi and holds the device, protocol and module identifiers
 * that pick the data, each null until set.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

class GetDeviceRunDataApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getDeviceRunData"
    }

    //设备类型ID
    var dev_type: Int? = null

    //设备地址
    var dev_index: Int? = null

    //协议方案ID
    var protocol_id: Int? = null

    //模组ID
    var module_id: Int? = null

    //模组类型
    var module_type: Int? = null
}
