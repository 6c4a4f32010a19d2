package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean

import java.io.Serializable

/**
 * A device that supports I-V scanning
 */
class IvDeviceBean : Serializable {
    var deviceId: Long? = null
    var deviceSn: String? = null
    var deviceName: String? = null
    var stationName: String? = null
}
