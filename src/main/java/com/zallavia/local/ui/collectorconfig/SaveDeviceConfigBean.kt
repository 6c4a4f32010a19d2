/*
 * Extends AddDeviceConfigBean with dev_id. saveDeviceConfig sends the id only for this subtype.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 修改已有设备的配置：带设备 id
 */
class SaveDeviceConfigBean : AddDeviceConfigBean() {
    var dev_id: Long = 0
}
