/*
 * Runs AMap keyword POI searches and coordinate-to-address lookups asynchronously, and publishes
 * their outcomes through observable fields. searchText feeds searchResult. searchLocation turns a
 * map coordinate into a LocationBean and sends it through refreshAddress, which sets refreshData
 * and then currentLocation.
 */
package com.zallavia.main.ui.map.gaode.selectlocation.module

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.map.gaodemap.addstation.bean.LocationBean
import com.map.gaodemap.base.BaseAction
import com.map.gaodemap.base.BaseLiveData

class SelectLocationGaodeVm : ViewModel() {


    val action = BaseLiveData<BaseAction>()
    /**
     * Holds the POI list from the latest search; it is null when the search delivered no result
     * object.
     */
    val searchResult = BaseLiveData<MutableList<PoiItemV2>?>()
    val currentLocation = BaseLiveData<LocationBean?>()
    /**
     * Tells observers of currentLocation whether the new location should trigger a refresh; it is
     * set just before currentLocation.
     */
    val refreshData = BaseLiveData<Boolean>()
    val addressTitle = BaseLiveData<String>()
    val poiTitle = BaseLiveData<String>()


    fun searchText(context: Context, search: String) {
        val query = PoiSearchV2.Query(search, null)
        // Only one page of up to 20 POIs is requested. The result code is not inspected, so
        // whatever pois the result carries are posted, or null if the result is null.
        query.pageSize = 20
        val poiSearch = PoiSearchV2(context, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearchV2.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResultV2?, rcode: Int) {
                searchResult.value = result?.pois
            }

            override fun onPoiItemSearched(result: PoiItemV2?, rcode: Int) {

            }
        })
        poiSearch.searchPOIAsyn()
    }

    fun searchLocation(lifecycleOwner: LifecycleOwner, context: Context, target: LatLng) {

        // A new GeocodeSearch is made for each call. Its listener is attached before
        // getFromLocationAsyn so the callback is in place when the query runs.
        val geocodeSearch = GeocodeSearch(context)
        val query =
            LatLonPoint(target.latitude, target.longitude)
        geocodeSearch.setOnGeocodeSearchListener(object :
            GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rcode: Int) {
                Log.d("Test", "onRegeocodeSearched逆地理编码: $result")
                // Nothing is posted unless both the result and its address are non-null. The bean
                // is built from the address plus the queried point, not from any coordinate in the
                // result.
                result?.run {
                    regeocodeAddress?.run {
                        val location = LocationBean()
                        location.createBean(this, query)
                        refreshAddress(location)
                    }
                }
            }

            override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

            }
        })
        // Searches within 200 metres of the point, with the point given in AMap's coordinate
        // system.
        val regeocodeQuery = RegeocodeQuery(query, 200f, GeocodeSearch.AMAP)
        geocodeSearch.getFromLocationAsyn(regeocodeQuery)

    }


    /**
     * 更新地址信息
     */
    fun refreshAddress(poiItem: LocationBean, refreshData: Boolean = true) {
        Log.d("Test", "地址: $poiItem，准备更新：$refreshData")
        // refreshData is written before currentLocation so an observer reacting to the location
        // sees the matching flag. The default of true means a refresh unless the caller passes
        // false.
        this.refreshData.value = refreshData
        currentLocation.value = poiItem
    }
}
