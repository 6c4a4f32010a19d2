/*
 * Plain holder of what the station form collects, with public nullable properties and no logic.
 * Its fields match the creation request's one for one, with isSelf in place of self. It has no
 * stationId or timeZoneChange.
 */
package com.zallavia.main.ui.map.gaode.bean

/** What the create/edit station form submits. */
class SubmitStationBean {
    var stationName: String? = null
    var capacity: String? = null
    var esCapacity: String? = null
    var gridType: String? = null
    var stationType: String? = null
    var timeZone: String? = null
    var slope: String? = null
    var angle: String? = null
    var imgUrl: String? = null
    var address: String? = null
    var adCode: String? = null
    var areaCode: String? = null
    var mapType: String? = null
    var user: String? = null
    var userId: String? = null
    var longitude: Double? = null
    var latitude: Double? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var township: String? = null
    var street: String? = null
    var dcAc: String? = null
    var havePv: Int? = null
    var haveMeter: Int? = null
    var applicationScenario: String? = null
    var isSelf: Boolean = false
}
