/*
 * Carries the edits to one existing station to the /station/updateStation path. stationId picks
 * the station, and every other field is a value to save. Callers fill it through the setters, one
 * per field, and the request library builds the parameters from the field names, as with the
 * creation request. Compared with that request, it adds stationId and timeZoneChange and has no
 * adCode, mapType, user, userId or self.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

/** Saves the edited information of an existing station. */
class UpdateStationInfoApi : IRequestApi {
    override fun getApi(): String = "/station/updateStation"

    /**
     * stationId is the only Long field and the only one that names a station rather than
     * describing it.
     */
    private var stationId: Long? = null
    private var stationName: String? = null
    private var capacity: String? = null
    private var esCapacity: String? = null
    private var gridType: String? = null
    private var stationType: String? = null
    private var timeZone: String? = null
    /**
     * timeZoneChange is a nullable Boolean beside timeZone, so it has three states: true, false or
     * unset.
     */
    private var timeZoneChange: Boolean? = null
    private var slope: String? = null
    private var angle: String? = null
    private var imgUrl: String? = null
    private var address: String? = null
    private var areaCode: String? = null
    private var longitude: Double? = null
    private var latitude: Double? = null
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var township: String? = null
    private var street: String? = null
    private var dcAc: String? = null
    private var havePv: Int? = null
    private var haveMeter: Int? = null
    private var applicationScenario: String? = null

    fun setStationId(v: Long?) { stationId = v }
    fun setStationName(v: String?) { stationName = v }
    fun setCapacity(v: String?) { capacity = v }
    fun setEsCapacity(v: String?) { esCapacity = v }
    fun setGridType(v: String?) { gridType = v }
    fun setStationType(v: String?) { stationType = v }
    fun setTimeZone(v: String?) { timeZone = v }
    fun setTimeZoneChange(v: Boolean?) { timeZoneChange = v }
    fun setSlope(v: String?) { slope = v }
    fun setAngle(v: String?) { angle = v }
    /**
     * Here the image setter keeps its field's name, setImgUrl, while the creation request calls it
     * setStationImgUrl.
     */
    fun setImgUrl(v: String?) { imgUrl = v }
    fun setAddress(v: String?) { address = v }
    fun setAreaCode(v: String?) { areaCode = v }
    fun setLongitude(v: Double?) { longitude = v }
    fun setLatitude(v: Double?) { latitude = v }
    fun setProvince(v: String?) { province = v }
    fun setCity(v: String?) { city = v }
    fun setDistrict(v: String?) { district = v }
    fun setTownship(v: String?) { township = v }
    fun setStreet(v: String?) { street = v }
    fun setDcAc(v: String?) { dcAc = v }
    fun setHavePv(v: Int?) { havePv = v }
    fun setHaveMeter(v: Int?) { haveMeter = v }
    fun setApplicationScenario(v: String?) { applicationScenario = v }
}
