/*
 * comm_type defaults to 0, so an unset value asks for serial device types.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 某通信类型（0 串口、1 网络）下可添加的设备类型
 */
class GetDevTypeByCommTypeApi : ILoggerHeaderRequestApi() {
    var comm_type = 0

    override fun getApi(): String = "/app/getDevTypeByCommType"
}
