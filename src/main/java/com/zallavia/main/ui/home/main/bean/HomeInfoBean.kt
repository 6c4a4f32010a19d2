/*
 * Holds the owner's home reply in nested classes. Every field is nullable except
 * StationData.stationStatus, which is an Int that defaults to 0.
 */
package com.zallavia.main.ui.home.main.bean

/**
 * The owner's home: overview pages (today, month, total), station list with status counts, and
 * the energy saved.
 */
class HomeInfoBean {
    var overview: List<OverViewBean>? = null
    var stationInfo: StationInfo? = null
    var energy: Energy? = null

    /**
     * Values and units come as separate strings, for example elec "12.5" with elecUnit "kWh".
     */
    class OverViewBean {
        var title: String? = null
        var date: String? = null
        var activePower: String? = null
        var activePowerUnit: String? = null
        var elec: String? = null
        var elecUnit: String? = null
        var revenue: String? = null
        var revenueUnit: String? = null
    }

    class StationInfo {
        /**
         * Counts of normal, abnormal and offline stations; each of them may be null.
         */
        var stationStatus: StationStatus? = null
        var stationList: MutableList<StationData>? = null

        class StationStatus {
            var normal: Int? = null
            var abnormal: Int? = null
            var offline: Int? = null
        }

        class StationData {
            var stationId: String? = null
            var stationName: String? = null
            var stationType: String? = null
            var imgUrl: String? = null
            var dayElec: String? = null
            var dayElecUnit: String? = null
            /**
             * A status code that falls back to 0 when absent, unlike the string fields, which stay
             * null.
             */
            var stationStatus: Int = 0
        }
    }

    class Energy {
        var co2: String? = null
        var co2Unit: String? = null
        var coal: String? = null
        var coalUnit: String? = null
        var tree: String? = null
        var treeUnit: String? = null
    }
}
