/*
 * Returns the device-list path through getApi for one device type, with is_deleted defaulting to 0
 * rather than null.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

class GetDeviceListByTypeApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getDeviceList"
    }

    //设备类型ID
    var dev_type: Int? = null

    //是否查询已删除设备
    var is_deleted : Int? = 0
}
