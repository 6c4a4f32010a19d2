/*
 * Every property is nullable and the class has a no-argument constructor, so a JSON parser can
 * fill whatever the answer contains and leave the rest null. The id is a Long, the coordinates are
 * Doubles and all other fields are strings.
 */
package com.map.gaodemap.addstation.bean

/** A station as /station/getStationDetail returns it, used to fill the edit form. */
class StationInfoBean {
    var stationId: Long? = null
    var stationName: String? = null
    var stationType: String? = null
    var stationTypeName: String? = null
    var capacity: String? = null
    var esCapacity: String? = null
    var gridType: String? = null
    var timeZone: String? = null
    var imgUrl: String? = null
    var address: String? = null
    var areaCode: String? = null
    var areaName: String? = null
    var longitude: Double? = null
    var latitude: Double? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var township: String? = null
    var street: String? = null
    var dcAc: String? = null
    var applicationScenario: String? = null
}
