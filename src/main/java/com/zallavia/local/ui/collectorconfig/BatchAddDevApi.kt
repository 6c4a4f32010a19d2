/*
 * Holds the request body for /app/batchAddDev. dev_list carries every searched device to add in
 * one call.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 批量添加搜索到的设备
 */
class BatchAddDevApi : ILoggerHeaderRequestApi() {
    var dev_list: ArrayList<AddDeviceConfigBean>? = null

    override fun getApi(): String = "/app/batchAddDev"
}
