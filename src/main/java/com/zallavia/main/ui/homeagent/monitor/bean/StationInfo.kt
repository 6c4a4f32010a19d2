/*
 * One station row for lists and filter chips; it is Serializable so it can be passed in a Bundle
 * or an Intent.
 */
package com.zallavia.main.ui.homeagent.monitor.bean

import java.io.Serializable

/** A station as the agent's station lists and filters show it. */
class StationInfo : Serializable {
    var stationId: Long? = null
    @JvmField var stationName: String? = null
    var stationType: String? = null
    var stationTypeDesc: String? = null
    var gridTypeDesc: String? = null
    var stationStatus: Int? = null
    var stationStatusDesc: String? = null
    var customerName: String? = null
    var imgUrl: String? = null
    var dayElec: String? = null
    var generatedPower: String? = null
    var capacity: String? = null
    var capacityUnit: String? = null
    var esCapacity: String? = null
    var esCapacityUnit: String? = null
    @JvmField var isSelected = false

    fun setStationName(stationName: String?) { this.stationName = stationName }
    fun setSelected(selected: Boolean) { isSelected = selected }
}
