package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

class ListDeviceBean {
    var deviceId: Long? = null
    var deviceSn: String? = null
    var deviceName: String? = null
    // chosen in the device list, not sent by the server
    var isSelected: Boolean = false
}
