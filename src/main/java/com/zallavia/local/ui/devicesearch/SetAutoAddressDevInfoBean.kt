/*
 * Page-side holder that DeviceSearchVm.updateSearchDevice copies field by field into
 * SetAutoAddressDevInfoApi.
 */
package com.zallavia.local.ui.devicesearch

/**
 * 修改一台寻址到的设备：寻址类型、原信息与新信息
 */
class SetAutoAddressDevInfoBean {
    var type: Int = 0
    var old: DeviceSearchResultListBean.DeviceSearchResultBean? = null
    var new: DeviceSearchResultListBean.DeviceSearchResultBean? = null
}
