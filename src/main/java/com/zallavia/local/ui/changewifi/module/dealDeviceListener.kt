/*
 * Drives DeviceListVm's walk through datas, one device at a time.
 */
package com.zallavia.local.ui.changewifi.module

import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.ui.devicelist.listener.DeviceTypeListener
import com.zallavia.local.util.protocol.ProtocolUtil

/**
 * 设备列表逐台读取类型：得到类型后记入该设备并处理下一台；读取失败也继续下一台
 */
class dealDeviceListener(
    private val item: LocalDeviceItem,
    private val vm: DeviceListVm,
    private val datas: List<LocalDeviceItem>,
    private val index: Int,
) : DeviceTypeListener {

    override fun onDeviceSuccess(deviceType: String) {
        item.deviceType = deviceType
        item.deviceTypeDesc = ProtocolUtil.getDeviceTypeName(deviceType)
        // Moves on to index + 1 after storing the type and its display name.
        vm.dealDevice(datas, index + 1)
    }

    override fun onFail(error: String?, e: Exception?) {
        // A failure leaves the item's fields unchanged but still moves on, so one bad device does
        // not stop the list.
        vm.dealDevice(datas, index + 1)
    }
}
