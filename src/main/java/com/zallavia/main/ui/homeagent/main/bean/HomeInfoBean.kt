/*
 * Holds the parsed station statistics: a total plus three nested groups of counts, every value
 * nullable so that a missing key stays null rather than becoming zero.
 */
package com.zallavia.main.ui.homeagent.main.bean

/** Station counts for the agent: total, by type, by status, and how many were added lately. */
class HomeInfoBean {
    var total: Int? = null
    var type: Type? = null
    var increment: Increment? = null
    var status: StationStatus? = null

    class Type {
        var pv: Int? = null
        var es: Int? = null
        var em: Int? = null
        var ct: Int? = null
    }

    class Increment {
        var thisMonth: Int? = null
        var lastMonth: Int? = null
        var thisYear: Int? = null
    }

    class StationStatus {
        var normal: Int? = null
        var abnormal: Int? = null
        var offline: Int? = null
        var noDevice: Int? = null
        /**
         * Each text field goes with the count of the same name prefix above it.
         */
        var normalDesc: String? = null
        var abnormalDesc: String? = null
        var offlineDesc: String? = null
        var noDeviceDesc: String? = null
    }
}
