/*
 * Both fields default to 0 and are set by DeviceSearchVm.startSearch before the post.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 开始设备寻址：寻址类型与（串口寻址的）搜索数量
 */
class StartAutoAddressApi : ILoggerHeaderRequestApi() {
    var type = 0
    var num = 0

    override fun getApi(): String = "/app/startAutoAddress"
}
