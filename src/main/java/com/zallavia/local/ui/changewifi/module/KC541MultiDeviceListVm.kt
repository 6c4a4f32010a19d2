/*
 * Overrides DeviceListVm so that a pick marks slave-machine mode and routes to the KC541 main
 * screen.
 */
package com.zallavia.local.ui.changewifi.module

import com.hjq.demo.other.RouteMrg
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.util.device.SubDeviceUtil

/**
 * KC541 多柜主界面的从机列表：选中的从机进入它的 KC541 主界面
 */
class KC541MultiDeviceListVm : DeviceListVm() {

    /**
     * The slave and its flag are recorded before the shared protocol check runs.
     */
    override fun checkProtocol(item: LocalDeviceItem) {
        SubDeviceUtil.enterSlaveMachine = true
        SubDeviceUtil.slaveInverterDevice = item
        super.checkProtocol(item)
    }

    override fun jumpLocalMain() {
        RouteMrg.toLocalMainKC541()
    }
}
