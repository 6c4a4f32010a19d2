/*
 * Parameterless request for the outcome of an address change sent with SetAutoAddressDevInfoApi.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 修改设备地址的结果：0 进行中、1 失败、2 成功
 */
class GetSetAutoAddressDevInfoStatusApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/getSetAutoAddressDevInfoStatus"
}
