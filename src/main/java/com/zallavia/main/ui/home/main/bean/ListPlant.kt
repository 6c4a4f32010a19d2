/*
 * One row of the paged station list. Each figure arrives as a value string plus a unit string, and
 * stationStatus is an Int code that defaults to 0.
 */
package com.zallavia.main.ui.home.main.bean

/**
 * One station of the paged station list.
 */
class ListPlant {
    var stationId: Long? = null
    var stationName: String? = null
    var stationType: String? = null
    var plantTypeDesc: String? = null
    var imgUrl: String? = null
    var capacity: String? = null
    var capacityUnit: String? = null
    var esCapacity: String? = null
    var esCapacityUnit: String? = null
    var dayElec: String? = null
    var dayElecUnit: String? = null
    var stationStatus: Int = 0
}
