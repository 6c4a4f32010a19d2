/*
 * Parcelable holder for a reverse-geocoded location. createBean fills it from a RegeocodeAddress,
 * and the Parcel constructor and writeToParcel move the same seven fields in the same order.
 */
package com.map.gaodemap.addstation.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress

class LocationBean() : Parcelable {
    var provinceName: String? = null
    var cityName: String? = null
    var adName: String? = null
    var snippet: String? = null
    var street: String? = null;//街道
    var title: String? = null
    var latLonPoint: LatLonPoint? = null

    /**
     * Reads must follow the order used in writeToParcel, or values end up in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        provinceName = parcel.readString()
        cityName = parcel.readString()
        adName = parcel.readString()
        snippet = parcel.readString()
        street = parcel.readString()
        title = parcel.readString()
        latLonPoint = parcel.readParcelable(LatLonPoint::class.java.classLoader)
    }
    fun createBean(poiItemV2: RegeocodeAddress,latLonPoint: LatLonPoint){
        this.provinceName = poiItemV2.province
        this.cityName = poiItemV2.city
        this.adName = poiItemV2.district
        this.snippet = poiItemV2.township
        // Cleared so that a reused bean does not keep an older street value.
        this.street = null
        // The title is the formatted address with the province, city, district and township names
        // removed. For example, "ZhejiangHangzhouXihuLingyin Road 5" becomes "Road 5". Empty parts
        // are skipped.
        var detailedAdd: String? = poiItemV2.formatAddress

        if (!TextUtils.isEmpty(provinceName) && detailedAdd!!.contains(provinceName!!)) {
            detailedAdd = detailedAdd!!.replace(provinceName!!, "")
        }
        if (!TextUtils.isEmpty(cityName) && detailedAdd!!.contains(cityName!!)) {
            detailedAdd = detailedAdd!!.replace(cityName!!, "")
        }
        if (!TextUtils.isEmpty(adName) && detailedAdd!!.contains(adName!!)) {
            detailedAdd = detailedAdd!!.replace(adName!!, "")
        }
        if (!TextUtils.isEmpty(snippet) && detailedAdd!!.contains(snippet!!)) {
            detailedAdd = detailedAdd!!.replace(snippet!!, "")
        }
        // If removing the parts leaves nothing, the full formatted address is kept instead.
        this.title = if (TextUtils.isEmpty(detailedAdd)) poiItemV2.formatAddress else detailedAdd
        this.latLonPoint = latLonPoint
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(provinceName)
        parcel.writeString(cityName)
        parcel.writeString(adName)
        parcel.writeString(snippet)
        parcel.writeString(street)
        parcel.writeString(title)
        parcel.writeParcelable(latLonPoint, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable looks up the creator under the name CREATOR, so the companion is named that way.
     */
    companion object CREATOR : Parcelable.Creator<LocationBean> {
        override fun createFromParcel(parcel: Parcel): LocationBean {
            return LocationBean(parcel)
        }

        override fun newArray(size: Int): Array<LocationBean?> {
            return arrayOfNulls(size)
        }
    }


}
