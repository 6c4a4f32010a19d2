package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 设备寻址状态：0 寻址中、1 失败、2 无设备、3 成功
 */
class GetAutoAddressStatusApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/getAutoAddressStatus"
}
