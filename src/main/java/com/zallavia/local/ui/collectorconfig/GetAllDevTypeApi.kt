/*
 * Holds the request for /app/getAllDevType. It carries no fields of its own.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取可配置的设备类型
 */
class GetAllDevTypeApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/getAllDevType"
}
