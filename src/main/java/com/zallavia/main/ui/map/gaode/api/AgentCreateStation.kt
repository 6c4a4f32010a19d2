/*
 * Carries the parameters of a station-creation request to the /station/createStation path. The
 * caller fills the private fields through the setters. The request library builds its parameters
 * from the fields of an IRequestApi object, so each field name is the name the server receives.
 * Nothing here checks values or links one field to another, and a field that is never set stays
 * null.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

/** Creates a station: self-built by an owner (self) or by an agent for the owner userId. */
class AgentCreateStation : IRequestApi {
    /**
     * The path has no host, so it is joined to the server configured for the request library; this
     * string is all that ties the class to its endpoint.
     */
    override fun getApi(): String = "/station/createStation"

    private var stationName: String? = null
    private var capacity: String? = null
    private var esCapacity: String? = null
    private var address: String? = null
    private var adCode: String? = null
    private var areaCode: String? = null
    private var timeZone: String? = null
    private var mapType: String? = null
    private var gridType: String? = null
    private var stationType: String? = null
    private var slope: String? = null
    private var angle: String? = null
    private var user: String? = null
    private var userId: String? = null
    private var imgUrl: String? = null
    /**
     * Unlike the other fields, the coordinates are Double, so they are stored as numbers rather
     * than text.
     */
    private var longitude: Double? = null
    private var latitude: Double? = null
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var township: String? = null
    private var street: String? = null
    /**
     * The two have-flags take whole numbers, not Booleans, set through setHavePv and setHaveMeter.
     */
    private var havePv: Int? = null
    private var haveMeter: Int? = null
    private var dcAc: String? = null
    private var applicationScenario: String? = null
    /**
     * self is the only public property: callers read and write it directly, with no setter, and it
     * starts as false.
     */
    var self: Boolean = false

    fun setStationName(v: String?) { stationName = v }
    fun setCapacity(v: String?) { capacity = v }
    fun setEsCapacity(v: String?) { esCapacity = v }
    fun setAddress(v: String?) { address = v }
    fun setAdCode(v: String?) { adCode = v }
    fun setAreaCode(v: String?) { areaCode = v }
    fun setTimeZone(v: String?) { timeZone = v }
    fun setMapType(v: String?) { mapType = v }
    fun setGridType(v: String?) { gridType = v }
    fun setStationType(v: String?) { stationType = v }
    fun setSlope(v: String?) { slope = v }
    fun setAngle(v: String?) { angle = v }
    fun setUser(v: String?) { user = v }
    fun setUserId(v: String?) { userId = v }
    /**
     * This setter's name differs from its field: setStationImgUrl fills imgUrl.
     */
    fun setStationImgUrl(v: String?) { imgUrl = v }
    fun setLongitude(v: Double?) { longitude = v }
    fun setLatitude(v: Double?) { latitude = v }
    fun setProvince(v: String?) { province = v }
    fun setCity(v: String?) { city = v }
    fun setDistrict(v: String?) { district = v }
    fun setTownship(v: String?) { township = v }
    fun setStreet(v: String?) { street = v }
    fun setHavePv(v: Int?) { havePv = v }
    fun setHaveMeter(v: Int?) { haveMeter = v }
    fun setDcAc(v: String?) { dcAc = v }
    fun setApplicationScenario(v: String?) { applicationScenario = v }
}
