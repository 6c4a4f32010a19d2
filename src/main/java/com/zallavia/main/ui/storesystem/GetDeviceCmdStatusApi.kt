/*
 * Returns the command-status path through getApi and holds the device type, device address and a
 * list of command entries, all null until set.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi
import java.util.ArrayList

class GetDeviceCmdStatusApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getDeviceCmdStatus"
    }

    //设备类型ID
    var dev_type: Int? = null

    //设备地址
    var dev_index : Int? = null

    var list: ArrayList<CheckCmdStatusDataBean>? = null
}
