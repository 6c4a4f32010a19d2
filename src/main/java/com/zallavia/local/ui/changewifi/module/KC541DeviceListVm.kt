/*
 * Overrides DeviceListVm so that a pick marks sub-device mode and routes to the local main screen.
 */
package com.zallavia.local.ui.changewifi.module

import com.hjq.demo.other.RouteMrg
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.util.device.SubDeviceUtil

/**
 * KC541 主界面的子设备列表：选中的设备作为子设备进入本地主界面
 */
class KC541DeviceListVm : DeviceListVm() {

    /**
     * The flag and the device are set before the shared protocol check runs.
     */
    override fun checkProtocol(item: LocalDeviceItem) {
        SubDeviceUtil.enterSubDevice = true
        SubDeviceUtil.inverterDevice = item
        super.checkProtocol(item)
    }

    override fun jumpLocalMain() {
        RouteMrg.toLocalMain()
    }
}
