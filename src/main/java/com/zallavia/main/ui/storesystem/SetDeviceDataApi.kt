/*
 * Returns the set-device-data path through getApi and holds the target device plus set_param,
 * which is typed Any and so accepts any value.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

class SetDeviceDataApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/setDeviceData"
    }

    //设备类型ID
    var dev_type: Int? = null

    //设备地址
    var dev_index: Int? = null

    //设置参数
    var set_param : Any? = null
}
