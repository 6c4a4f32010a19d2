/*
 * Holds the request body for /app/delDev. dev_list names each device to remove by its type and
 * index.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 删除设备
 */
class DelDevApi : ILoggerHeaderRequestApi() {
    var dev_list: ArrayList<DeleteDeviceBean>? = null

    override fun getApi(): String = "/app/delDev"
}
