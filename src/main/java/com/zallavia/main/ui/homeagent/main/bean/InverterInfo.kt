package com.zallavia.main.ui.homeagent.main.bean

/** Inverter counts for the agent: total, by status, and installs this and last month. */
class InverterInfo {
    var total: Int? = null
    var status: StationStatus? = null
    var install: Install? = null

    class StationStatus {
        var total: Int? = null
        var online: Int? = null
        var offline: Int? = null
        var normal: Int? = null
        var abnormal: Int? = null
    }

    class Install {
        var thisMonth: Int? = null
        var lastMonth: Int? = null
    }
}
