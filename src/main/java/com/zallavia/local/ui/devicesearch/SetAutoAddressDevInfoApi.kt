/*
 * Carries the search type with the device's previous and new details; the two details default to
 * null and are copied from SetAutoAddressDevInfoBean by DeviceSearchVm.updateSearchDevice.
 */
package com.zallavia.local.ui.devicesearch

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 修改一台寻址到的设备的地址
 */
class SetAutoAddressDevInfoApi : ILoggerHeaderRequestApi() {
    var type = 0
    var old: DeviceSearchResultListBean.DeviceSearchResultBean? = null
    var new: DeviceSearchResultListBean.DeviceSearchResultBean? = null

    override fun getApi(): String = "/app/setAutoAddressDevInfo"
}
