package com.zallavia.main.ui.device.rundata

/**
 * A device's run data: telemetry blocks, status blocks and when they were read.
 */
class DeviceRunData {
    var updateTime: String? = null
    var tableYcInfos: ArrayList<DeviceRunDataBlock>? = null
    var statusInfos: ArrayList<DeviceRunDataBlock>? = null
}
