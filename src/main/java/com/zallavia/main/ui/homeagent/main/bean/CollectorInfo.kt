package com.zallavia.main.ui.homeagent.main.bean

/** Collector counts for the agent: total, online/offline, active/in stock, and installs. */
class CollectorInfo {
    var total: Int? = null
    var status: Status? = null
    var install: InverterInfo.Install? = null

    class Status {
        var online: Int? = null
        var offline: Int? = null
        var active: Int? = null
        var inStock: Int? = null
    }
}
