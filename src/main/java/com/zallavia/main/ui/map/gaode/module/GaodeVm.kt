/*
 * Backs a map screen for creating, editing, deleting and clearing power stations, using AMap
 * reverse geocoding and EasyHttp requests. Each public method starts one asynchronous call. Its
 * callback publishes the outcome into a BaseLiveData field such as currentLocation, stationImage,
 * areas, stationType, gridType, stationId, stationInfoBean or deleteResult. UI feedback travels
 * through the single action stream as string-tagged GaodeMapAction events such as startWaiting,
 * stopWaiting, showToast and ACTION_EDIT_STATION_SUCCESS. Failures caused by TokenException are
 * never turned into a toast. Time zone, scene and system-type option lists are built locally with
 * no network call.
 */
package com.zallavia.main.ui.map.gaode.module

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.main.ui.map.gaode.api.AgentCreateStation
import com.zallavia.main.ui.map.gaode.api.ClearStationStatisticDataApi
import com.zallavia.main.ui.map.gaode.api.DeleteStation
import com.zallavia.main.ui.map.gaode.api.GetStationInfoApi
import com.zallavia.main.ui.map.gaode.api.ListGridType
import com.zallavia.main.ui.map.gaode.api.ListNeCompanyAreaCode
import com.zallavia.main.ui.map.gaode.api.ListStationType
import com.zallavia.main.ui.map.gaode.api.UpdateStationInfoApi
import com.zallavia.main.ui.map.gaode.api.UploadAvatarVarOssApi
import com.zallavia.main.ui.map.gaode.bean.SubmitStationBean
import com.map.gaodemap.R
import com.map.gaodemap.addstation.api.GaodeMapAction
import com.map.gaodemap.addstation.api.TokenException
import com.map.gaodemap.addstation.bean.CurrencyCodeBean
import com.map.gaodemap.addstation.bean.LocationBean
import com.map.gaodemap.addstation.bean.StationInfoBean
import com.map.gaodemap.base.BaseLiveData
import com.map.gaodemap.base.http.BaseResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Holds no state apart from its BaseLiveData fields. Several requests may run at once, and each
 * writes only to its own field plus the shared action stream. Observers of action can therefore
 * receive interleaved events from different calls.
 */
class GaodeVm : ViewModel() {

    /**通用事件*/
    val action = BaseLiveData<GaodeMapAction>()

    /**当前位置（地址、经纬度）*/
    val currentLocation = BaseLiveData<LocationBean>()

    /**电站照片*/
    val stationImage = BaseLiveData<String>()

    /** 电站安装地区列表*/
    val areas = BaseLiveData<List<CurrencyCodeBean>>()

    /** 电站类型*/
    val stationType = BaseLiveData<List<CurrencyCodeBean>>()

    /**
     * Grid connection type options, filled only by dealGridType from the server's val and name
     * pairs.
     */
    val gridType = BaseLiveData<List<CurrencyCodeBean>>()

    /** 新建电站成功后返回的电站id*/
    val stationId = BaseLiveData<String>()

    /** 逆地理编码接口查询位置信息*/
    fun searchLocation(lifecycleOwner: LifecycleOwner, context: Context, target: LatLng) {
        // A fresh GeocodeSearch is built for each call, so overlapping lookups each keep their own
        // listener and do not overwrite one another.
        val geocodeSearch = GeocodeSearch(context)
        // The queried point is kept so the listener can pass these exact coordinates to createBean
        // together with the address that comes back.
        val latLonPoint = LatLonPoint(target.latitude, target.longitude)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            // rCode is not checked. A null result, or one with no regeocodeAddress, is dropped,
            // and currentLocation keeps its previous value.
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                Log.d("Test", "onRegeocodeSearched逆地理编码: $result")
                result?.regeocodeAddress?.let {
                    val item = LocationBean()
                    item.createBean(it, latLonPoint)
                    refreshAddress(item)
                }
            }

            // 如果没有传入经纬度信息 的查询
            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

            }
        })
        // Searches within 200 metres of the point; "autonavi" tells AMap that the point is in
        // AMap's own coordinate system.
        val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
        // Returns at once, and the answer arrives later through the listener set above.
        geocodeSearch.getFromLocationAsyn(query) // 异步查询
    }

    /** 地址和经纬度结果通知刷新*/
    fun refreshAddress(poiItem: LocationBean) {
        // The only writer of currentLocation, so callers outside geocoding can also push a
        // LocationBean they built themselves.
        currentLocation.value = poiItem
    }

    /** 上传电站图片*/
    fun uploadImage(lifecycleOwner: LifecycleOwner?, context: Context, imageFile: File) {
        // The waiting state is shown before the upload starts; both callbacks below end it again.
        action.value = GaodeMapAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(UploadAvatarVarOssApi().also {
            // The whole file is sent as one multipart part named "file", which carries the file's
            // own name.
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
            val file: MultipartBody.Part =
                MultipartBody.Part.createFormData(
                    "file",
                    imageFile.name,
                    requestFile
                )
            it.file = file
        }).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(response: BaseResponse<String>?) {
                // Success needs a non-null response, code 0 and non-empty data. Anything else,
                // including a null response, ends in a toast.
                if (response != null && response.code == 0 && !TextUtils.isEmpty(response.data)) {
                    val key = imageFile.name
                    // data must be a JSON object string, and the image URL is read from the key
                    // equal to the uploaded file's name. For photo.jpg the value under "photo.jpg"
                    // is used; if that key is absent, fastjson returns null and stationImage is
                    // set to null.
                    val jsonObject = JSONObject.parse(response.data) as JSONObject
                    stationImage.value = jsonObject.getString(key)
                } else {
                    action.value =
                        if (response?.message == null) {
                            GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        } else {
                            GaodeMapAction("showToast", response.message!!)
                        }
                }
                // Sent after any toast, so on every response that reaches onSucceed, stopWaiting
                // is the last event emitted.
                action.value = GaodeMapAction("stopWaiting")
            }

            override fun onFail(e: Exception?) {
                action.value = GaodeMapAction("stopWaiting")
                // A TokenException still stops the waiting state above but gets no toast.
                if (e !is TokenException) {
                    action.value =
                        GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            }
        })
    }

    /** 获取电站安装地区列表*/
    fun listCompanyAreaCode(lifecycleOwner: LifecycleOwner, context: Context, showDialog: Boolean = false, companyId: String?) {
        // showDialog defaults to false, which makes this a silent background fetch; the
        // startWaiting and stopWaiting pair is sent only when it is true.
        if (showDialog) {
            action.value = GaodeMapAction("startWaiting", context.getString(R.string.加载中))
        }
        EasyHttp.post(lifecycleOwner).api(ListNeCompanyAreaCode().also {
            // The company filter is set only for a non-empty id; otherwise the request field is
            // left untouched.
            if (!companyId.isNullOrEmpty()) {
                it.companyId = companyId
            }
        }).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(response: BaseResponse<String>?) {
                if (showDialog) {
                    action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                }
                // A null response emits nothing. Code 0 with empty data also leaves areas
                // unchanged and shows no toast.
                response?.let {
                    if (it.code == 0) {
                        if (!TextUtils.isEmpty(it.data)) {
                            dealAreaCode(it.data!!)
                        }
                    } else {
                        action.value =
                            if (it.message == null) {
                                GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            } else {
                                GaodeMapAction("showToast", it.message!!)
                            }
                    }
                }
            }

            override fun onFail(e: Exception?) {
                // On TokenException neither stopWaiting nor a toast is emitted, so a dialog opened
                // through showDialog is left as it is.
                if (e !is TokenException) {
                    if (showDialog) {
                        action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                    }
                    action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            }
        })
    }

    /**
     * Expects a JSON array of objects with areaCode and areaName, mapped to type and name. For
     * example, [{"areaCode":"A1","areaName":"North"}] gives one bean with type A1 and name North.
     * An empty array publishes an empty list. A parse error is only printed and areas is not
     * touched, so observers see no change at all rather than an empty list.
     */
    private fun dealAreaCode(data: String) {
        try {
            val areaCodeList: MutableList<CurrencyCodeBean> = mutableListOf()
            val jsonArray: JSONArray = JSON.parseArray(data)
            val len = jsonArray.size
            var item: JSONObject
            var areaCode: String
            var areaName: String
            var currencyCode: CurrencyCodeBean
            for (i in 0 until len) {
                item = jsonArray.getJSONObject(i)
                areaCode = item.getString("areaCode")
                areaName = item.getString("areaName")
                currencyCode = CurrencyCodeBean()
                currencyCode.type = areaCode
                currencyCode.name = areaName
                areaCodeList.add(currencyCode)
            }
            // Published only after the whole array has been read, so observers never see a partial
            // list.
            areas.value = areaCodeList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 获取电站类型列表*/
    fun listStationType(lifecycleOwner: LifecycleOwner, context: Context, showDialog: Boolean = false) {
        if (showDialog) {
            action.value = GaodeMapAction("startWaiting", context.getString(R.string.加载中))
        }
        // Same request and error handling as listCompanyAreaCode, but with no company filter;
        // results go through dealStationType.
        EasyHttp.post(lifecycleOwner).api(ListStationType()).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(response: BaseResponse<String>?) {
                if (showDialog) {
                    action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                }
                response?.let {
                    if (it.code == 0) {
                        if (!TextUtils.isEmpty(it.data)) {
                            dealStationType(it.data!!)
                        }
                    } else {
                        action.value =
                            if (it.message == null) {
                                GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            } else {
                                GaodeMapAction("showToast", it.message!!)
                            }
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) {
                    if (showDialog) {
                        action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                    }
                    action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            }
        })
    }

    /**
     * Same mapping as dealAreaCode, but it reads the keys val and name and publishes to
     * stationType.
     */
    private fun dealStationType(data: String) {
        try {
            val list: MutableList<CurrencyCodeBean> = mutableListOf()
            val jsonArray: JSONArray = JSON.parseArray(data)
            val len = jsonArray.size
            var item: JSONObject
            var objVal: String
            var objName: String
            var currencyCode: CurrencyCodeBean
            for (i in 0 until len) {
                item = jsonArray.getJSONObject(i)
                objVal = item.getString("val")
                objName = item.getString("name")
                currencyCode = CurrencyCodeBean()
                currencyCode.type = objVal
                currencyCode.name = objName
                list.add(currencyCode)
            }
            stationType.value = list
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 获取接入电网类型列表*/
    fun listGridType(lifecycleOwner: LifecycleOwner, context: Context, showDialog: Boolean = false) {
        if (showDialog) {
            action.value = GaodeMapAction("startWaiting", context.getString(R.string.加载中))
        }
        // Mirrors listStationType step for step; only the API class and the parser dealGridType
        // differ.
        EasyHttp.post(lifecycleOwner).api(ListGridType()).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(response: BaseResponse<String>?) {
                if (showDialog) {
                    action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                }
                response?.let {
                    if (it.code == 0) {
                        if (!TextUtils.isEmpty(it.data)) {
                            dealGridType(it.data!!)
                        }
                    } else {
                        action.value =
                            if (it.message == null) {
                                GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            } else {
                                GaodeMapAction("showToast", it.message!!)
                            }
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) {
                    if (showDialog) {
                        action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                    }
                    action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            }
        })
    }

    /**
     * Reads the keys val and name into type and name; on a parse error gridType keeps its old
     * value.
     */
    private fun dealGridType(data: String) {
        try {
            val list: MutableList<CurrencyCodeBean> = mutableListOf()
            val jsonArray: JSONArray = JSON.parseArray(data)
            val len = jsonArray.size
            var item: JSONObject
            var objVal: String
            var objName: String
            var currencyCode: CurrencyCodeBean
            for (i in 0 until len) {
                item = jsonArray.getJSONObject(i)
                objVal = item.getString("val")
                objName = item.getString("name")
                currencyCode = CurrencyCodeBean()
                currencyCode.type = objVal
                currencyCode.name = objName
                list.add(currencyCode)
            }
            gridType.value = list
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 新建电站接口*/
    fun agentCreateStation(lifecycleOwner: LifecycleOwner, context: Context, stationBean: SubmitStationBean?) {
        // The waiting state is shown unconditionally here, unlike the list loaders that take
        // showDialog.
        action.value = GaodeMapAction("startWaiting", context.getString(R.string.加载中))
        EasyHttp.post(lifecycleOwner).api(AgentCreateStation().also {
            // If stationBean is null, the request is sent with no station fields set. Text fields
            // are copied only when non-empty, so blank strings are left out rather than sent.
            // Number and flag fields are copied only when non-null.
            stationBean?.apply {
                longitude?.let { cLongitude ->
                    it.setLongitude(cLongitude)
                }
                latitude?.let { cLatitude ->
                    it.setLatitude(cLatitude)
                }
                if (!stationName.isNullOrEmpty()) {
                    it.setStationName(stationName)
                }
                if (!capacity.isNullOrEmpty()) {
                    it.setCapacity(capacity)
                }
                if (!address.isNullOrEmpty()) {
                    it.setAddress(address)
                }
                if (!adCode.isNullOrEmpty()) {
                    it.setAdCode(adCode)
                }
                if (!areaCode.isNullOrEmpty()) {
                    it.setAreaCode(areaCode)
                }
                if (!timeZone.isNullOrEmpty()) {
                    it.setTimeZone(timeZone)
                }
                // 经纬度类型
                if (!mapType.isNullOrEmpty()) {
                    it.setMapType(mapType)
                }
                // 接入电网类型
                if (!gridType.isNullOrEmpty()) {
                    it.setGridType(gridType)
                }
                // 电站类型
                if (!stationType.isNullOrEmpty()) {
                    it.setStationType(stationType)
                }
                if (!slope.isNullOrEmpty()) {
                    it.setSlope(slope)
                }
                if (!angle.isNullOrEmpty()) {
                    it.setAngle(angle)
                }
                if (!user.isNullOrEmpty()) {
                    it.setUser(user)
                }
                if (!userId.isNullOrEmpty()) {
                    it.setUserId(userId)
                }
                if (!imgUrl.isNullOrEmpty()) {
                    it.setStationImgUrl(imgUrl)
                }
                // 省份名
                if (!province.isNullOrEmpty()) {
                    it.setProvince(province)
                }
                // 城市名
                if (!city.isNullOrEmpty()) {
                    it.setCity(city)
                }
                // 区名
                if (!district.isNullOrEmpty()) {
                    it.setDistrict(district)
                }
                // 乡镇
                if (!township.isNullOrEmpty()) {
                    it.setTownship(township)
                }
                // 街道
                if (!street.isNullOrEmpty()) {
                    it.setStreet(street)
                }
                // 是否有光伏逆变器
                if (havePv != null) {
                    it.setHavePv(havePv)
                }
                // 是否有计量表
                if (haveMeter != null) {
                    it.setHaveMeter(haveMeter)
                }
                // 直流、交流耦合
                if (dcAc != null) {
                    it.setDcAc(dcAc)
                }
                if (applicationScenario != null) {
                    it.setApplicationScenario(applicationScenario)
                }

                // self is assigned without any check, so it is sent on every create request,
                // whatever its value.
                it.self = isSelf
                if (esCapacity != null) {
                    it.setEsCapacity(esCapacity)
                }
            }
        }).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(result: BaseResponse<String>?) {
                // stopWaiting is emitted first on every onSucceed, even for a null result.
                action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                result?.let {
                    if (it.code == 0) {
                        if (!TextUtils.isEmpty(it.data)) {
                            try {
                                // The new id is read from the stationId key of the data object. A
                                // malformed body is only printed, and stationId is not published.
                                val jsonObject = JSON.parseObject(it.data)
                                stationId.value = jsonObject.getString("stationId")
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        action.value =
                            if (it.message == null) {
                                GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            } else {
                                GaodeMapAction("showToast", it.message!!)
                            }
                    }
                }
            }

            override fun onFail(e: Exception?) {
                // A token failure returns before stopWaiting, so the waiting state started above
                // is not ended here.
                if (e is TokenException) {
                    return
                }
                action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /** 获取所有符合接口的时区列表*/
    fun getTimeZoneList(): ArrayList<String> {
        val timeZoneList = ArrayList<String>()
        // Iterates 0..26 inclusive. Index 26 maps to null and is skipped, so the list holds 26
        // entries in getTimezoneCode order. A list position can therefore be passed back to
        // getTimezoneCode to get the same string.
        for (i in 0..26) {
            getTimezoneCode(i)?.let {
                timeZoneList.add(it)
            }
        }
        return timeZoneList
    }

    /**
     * Maps a list position to a zone string the API accepts. Positions 0–5 give GMT+0 to GMT+5, 6
     * gives Asia/Kolkata, 7–13 give GMT+6 to GMT+12, and 14–25 give GMT-0 to GMT-11. Anything
     * negative or 26 and above gives null.
     */
    fun getTimezoneCode(pos: Int): String? {
        if (pos < 0) {
            return null
        }
        if (pos <= 5) {
            return "GMT+$pos"
        } else if (pos == 6) {
            return "Asia/Kolkata"
        } else if (pos < 14) {
            return "GMT+${pos - 1}"
        } else if (pos < 26) {
            return "GMT-${pos - 14}"
        }
        return null
    }

    /** 获取电站信息*/
    var stationInfoBean = BaseLiveData<StationInfoBean>()
    /**
     * No startWaiting is sent here, although onFail emits stopWaiting. With code 0 the data is
     * published even when it is null.
     */
    fun getStationInfo(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long) {
        EasyHttp.post(lifecycleOwner).api(GetStationInfoApi().also {
            it.stationId = stationId
        }).request(object : OnHttpListener<BaseResponse<StationInfoBean>> {
            override fun onSucceed(response: BaseResponse<StationInfoBean>?) {
                response?.let {
                    if (it.code == 0) {
                        stationInfoBean.value = it.data
                    } else {
                        action.value =
                            if (it.message == null) {
                                GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            } else {
                                GaodeMapAction("showToast", it.message!!)
                            }
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /** 更新电站*/
    fun updateStation(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long, stationBean: SubmitStationBean) {
        // Unlike agentCreateStation, every field is set whether or not it is null. Only the five
        // place names are replaced with an empty string when null.
        EasyHttp.post(lifecycleOwner).api(UpdateStationInfoApi().also {
            it.setStationId(stationId)
            it.setStationName(stationBean.stationName)
            it.setCapacity(stationBean.capacity)
            it.setGridType(stationBean.gridType)
            it.setStationType(stationBean.stationType)
            it.setTimeZone(stationBean.timeZone)
            it.setSlope(stationBean.slope)
            it.setAngle(stationBean.angle)
            it.setImgUrl(stationBean.imgUrl)
            it.setAddress(stationBean.address)
            it.setAreaCode(stationBean.areaCode)
            it.setLongitude(stationBean.longitude)
            it.setLatitude(stationBean.latitude)
            it.setProvince(stationBean.province ?: "")
            it.setCity(stationBean.city ?: "")
            it.setDistrict(stationBean.district ?: "")
            it.setTownship(stationBean.township ?: "")
            it.setStreet(stationBean.street ?: "")
            it.setDcAc(stationBean.dcAc)
            it.setHavePv(stationBean.havePv)
            it.setHaveMeter(stationBean.haveMeter)
            it.setApplicationScenario(stationBean.applicationScenario)
            it.setEsCapacity(stationBean.esCapacity)
            // Always flagged as changed, whether or not the time zone differs from the stored one.
            it.setTimeZoneChange(true)
        }).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(response: BaseResponse<Any>?) {
                // Success is reported only as an action event; no LiveData value is updated on
                // update.
                if (response != null && response.code == 0) {
                    action.value = GaodeMapAction("ACTION_EDIT_STATION_SUCCESS")
                } else {
                    action.value =
                        if (response?.message != null) {
                            GaodeMapAction("showToast", response.message!!)
                        } else {
                            GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * Set to true after a successful delete and to false when the server refuses or the call
     * fails. A null response or a token failure leaves it unchanged.
     */
    val deleteResult = BaseLiveData<Boolean>()

    /** 删除电站*/
    fun deleteStation(lifecycleOwner: LifecycleOwner, context: Context, stationId: String) {
        EasyHttp.post(lifecycleOwner).api(DeleteStation().also {
            // The single id is passed as-is in the stationIds field.
            it.stationIds = stationId
        }).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(response: BaseResponse<String>?) {
                response?.let {
                    if (it.code == 0) {
                        // The success toast is emitted before deleteResult, so observers of action
                        // see the message first.
                        action.value = GaodeMapAction("showToast", context.getString(R.string.创建电站_删除成功))
                        deleteResult.value = true
                    } else {
                        action.value =
                            it.message?.let { message ->
                                GaodeMapAction("showToast", message)
                            } ?: run {
                                GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        deleteResult.value = false
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) {
                    action.value = GaodeMapAction("stopWaiting", context.getString(R.string.已关闭))
                    action.value = GaodeMapAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    deleteResult.value = false
                }
            }

        })
    }

    /** 获取电站应用场景*/
    fun getStationAppScene(context: Context): ArrayList<CurrencyCodeBean> {
        // A fixed list with type "0" labelled by R.string.户用 and type "1" labelled by
        // R.string.工商业; no request is made.
        val list = ArrayList<CurrencyCodeBean>()
        list.add(CurrencyCodeBean().also {
            it.name = context.resources.getString(R.string.户用)
            it.type = "0"
        })
        list.add(CurrencyCodeBean().also {
            it.name = context.resources.getString(R.string.工商业)
            it.type = "1"
        })
        return list
    }

    /** 获取电站系统类型*/
    fun getStationSystemType(context: Context): ArrayList<CurrencyCodeBean> {
        // Built the same way: type "0" for R.string.直流耦合 and type "1" for R.string.交流耦合.
        val list = ArrayList<CurrencyCodeBean>()
        list.add(CurrencyCodeBean().also {
            it.name = context.resources.getString(R.string.直流耦合)
            it.type = "0"
        })
        list.add(CurrencyCodeBean().also {
            it.name = context.resources.getString(R.string.交流耦合)
            it.type = "1"
        })
        return list
    }

    /** 清空电站统计数据*/
    fun clearStationStatisticData(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long) {
        // Both callbacks are empty, so no waiting state, toast or LiveData update follows. Callers
        // cannot learn the outcome through this class.
        EasyHttp.post(lifecycleOwner).api(ClearStationStatisticDataApi().also {
            it.stationId = stationId
        }).request(object : OnHttpListener<Any> {
            override fun onSucceed(result: Any?) {
            }

            override fun onFail(e: Exception?) {
            }
        })
    }
}
