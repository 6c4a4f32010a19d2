/*
 * Requests the device types; FocusOnVm.listStationType posts the answer as InverterDeviceTypeBean
 * rows.
 */
package com.zallavia.main.ui.homeagent.monitor.api

import com.hjq.http.config.IRequestApi

//逆变器设备类型
class ListInverterDeviceType : IRequestApi {
    override fun getApi(): String {
        return "/app/device/listInverterDeviceType"
    }
}
