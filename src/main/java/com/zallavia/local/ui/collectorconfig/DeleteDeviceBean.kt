/*
 * Describes one entry of a delete request: the device type and the device's index within that
 * type.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 要删除的设备：类型与序号
 */
class DeleteDeviceBean {
    var dev_type: Int = 0
    var dev_index: Int = 0
}
