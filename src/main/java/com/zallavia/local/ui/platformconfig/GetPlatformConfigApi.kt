/*
 * Field-less request for /app/getPlatformConfig, read back as a PlatformConfigBean.
 */
package com.zallavia.local.ui.platformconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取平台地址配置
 */
class GetPlatformConfigApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String = "/app/getPlatformConfig"
}
