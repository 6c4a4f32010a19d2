package com.zallavia.main.ui.homeagent.main.bean

/** Station counts for the agent: total, by status, and how many were added lately. */
class HomeInfoBean {
    var total: Int? = null
    var type: String? = null
    var increment: Int? = null
    var status: StationStatus? = null

    class StationStatus {
        var normal: Int? = null
        var abnormal: Int? = null
        var offline: Int? = null
        var noDevice: Int? = null
        var normalDesc: String? = null
        var abnormalDesc: String? = null
        var offlineDesc: String? = null
        var noDeviceDesc: String? = null
    }
}
