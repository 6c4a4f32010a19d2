package com.zallavia.main.ui.home.message

/**
 * The stations' time zones, grouped (one tab each) into station groups sharing an offset.
 */
class StationTimeZoneBean {
    var stationTimezoneOutputs: List<StationTimeZoneOutput>? = null

    class StationTimeZoneOutput {
        var title: String? = null
        var stationGroupOffsetList: ArrayList<StationGroupOffset>? = null

        class StationGroupOffset {
            var stationId: Long? = null
            var stationName: String? = null
            var timeZone: String? = null
        }
    }
}
