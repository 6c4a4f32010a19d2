/*
 * Returns the module-info path through getApi and holds the device type, address and protocol ID,
 * all null until set.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

class GetDeviceModuleInfoApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getDeviceModuleInfo"
    }

    //设备类型ID
    var dev_type: Int? = null

    //设备地址
    var dev_index : Int? = null

    //协议方案ID
    var protocol_id : Int? = null
}
