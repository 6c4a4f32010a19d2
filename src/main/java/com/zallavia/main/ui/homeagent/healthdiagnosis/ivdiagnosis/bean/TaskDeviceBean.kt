package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean

/**
 * One I-V scan task of a device
 */
class TaskDeviceBean {
    var taskId: String? = null
    var taskName: String? = null
    var deviceSn: String? = null
    var stationName: String? = null
    var createTime: String? = null
    var statusDesc: String? = null
}
