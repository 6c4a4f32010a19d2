package com.zallavia.local.util.protocol.kc541systemdetail

import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean

/** KC541 系统详情：设备项（解析失败为 null）或错误提示 */
abstract class KC541DeviceInfoListener {
    abstract fun getDevice(deviceItem: LocalDeviceBean.LocalDeviceItem?)
    abstract fun onError(tip: String?)
}
