/*
 * Lets the user pick a place on an AMap 2D map by tapping the map, choosing a search suggestion or
 * taking a one-shot GPS fix, and returns it to the caller. Every placement goes through
 * addLocationMarker, which keeps a single marker and asks the view model to look up that point.
 * The view model's currentLocation then fills the address panel and is what the confirm button
 * returns as the "address" extra with RESULT_OK. Typed text goes to searchText, and searchResult
 * feeds the suggestion list. If the activity is started with an "address" extra, that place is
 * shown instead of the GPS position.
 */
package com.zallavia.main.ui.map.gaode.selectlocation

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.UiSettings
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.LanUtils
import com.hjq.base.util.LocationUtils
import com.hjq.permissions.XXPermissions
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.ui.map.gaode.selectlocation.adapter.SelectLocationAdapter
import com.zallavia.main.ui.map.gaode.selectlocation.module.SelectLocationGaodeVm
import com.map.gaodemap.R
import com.map.gaodemap.addstation.bean.LocationBean
import com.map.gaodemap.base.AppActivity
import com.map.gaodemap.base.DataObserver
import com.map.gaodemap.base.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import timber.log.Timber

/**
 * 在高德地图上选择位置，确认后以 "address" 返回所选位置
 */
class SelectLocationGaodeActivity: AppActivity() {

    /**
     * Each view is looked up once, on first access, and the result is cached, so none of these may
     * be read before the layout is inflated.
     */
    val llHead: LinearLayout? by lazy { findViewById(R.id.llHead) }
    val map: MapView? by lazy { findViewById(R.id.map) }
    val recyclerView: RecyclerView? by lazy { findViewById(R.id.recyclerView) }
    val rlAddress: RelativeLayout? by lazy { findViewById(R.id.rlAddress) }
    val tvSure: TextView? by lazy { findViewById(R.id.tvSure) }
    val tvAddress: TextView? by lazy { findViewById(R.id.tvAddress) }
    val tvDetail: TextView? by lazy { findViewById(R.id.tvDetail) }
    val etAddress: ClearEditText? by lazy { findViewById(R.id.etAddress) }
    val ivBack: ImageView? by lazy { findViewById(R.id.ivBack) }
    val adapter: SelectLocationAdapter by lazy { SelectLocationAdapter() }

    val viewModel: SelectLocationGaodeVm by lazy {
        SelectLocationGaodeVm()
    }

    /**
     * Holds the only marker on the map; addLocationMarker removes it before adding a new one.
     */
    var locationMarker: Marker? = null

    val textWatch: TextWatcher = object:TextWatcher{
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Empty text hides the suggestion list without searching. Non-empty text starts a search
        // on every edit, and the results come back through searchResult, which initData observes.
        override fun afterTextChanged(s: Editable?) {
            if (TextUtils.isEmpty(etAddress?.text)){
                recyclerView?.visibility = View.GONE
            }else{
                viewModel.searchText(this@SelectLocationGaodeActivity, etAddress!!.text.toString())
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_location_gaode
    }

    /**
     * MapView needs the saved state passed to its own onCreate; the other lifecycle overrides
     * below forward the matching calls in the same way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map?.onCreate(savedInstanceState)
    }

    override fun initView() {
        BarUtils.transparentStatusBar(this)
        llHead?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        ClickUtils.applySingleDebouncing(ivBack) { finish() }
        etAddress?.addTextChangedListener(textWatch)
        // Picking a suggestion hides the keyboard, stores its title, moves the camera to the point
        // at zoom 15, places the marker with a lookup, and closes the list.
        adapter.setOnItemClickListener { _, _, pos ->
            KeyboardUtils.hideSoftInput(this@SelectLocationGaodeActivity)
            val item = adapter.getItem(pos)
            viewModel.poiTitle.value = item.title
            item?.latLonPoint?.let {
                //移动到搜索到的地址
                var cameraPosition = CameraPosition.builder()
                    .target(LatLng(it.latitude, it.longitude)).zoom(15f).build()
                map?.map?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        cameraPosition
                    )
                )
                addLocationMarker(LatLng(it.latitude, it.longitude), true)
            }
            recyclerView?.visibility = View.GONE
        }
        recyclerView?.adapter = adapter
        // Taps do nothing until currentLocation holds a value, so the user cannot confirm an empty
        // choice.
        tvSure?.setOnClickListener {
            val locationBean = viewModel.currentLocation.value
            if (locationBean != null) {
                val intent = Intent()
                intent.putExtra("address", locationBean)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun initData() {
        initMapSetting()
        viewModel.searchResult.observe(this@SelectLocationGaodeActivity, DataObserver {
            // The list is shown only for a non-empty result. An empty list still replaces the
            // adapter data but leaves the visibility as it was, so an open list can remain visible
            // and empty.
            if (!it.isNullOrEmpty() && it.isNotEmpty()) {
                recyclerView?.visibility = View.VISIBLE
            }
            it?.let { it1 -> adapter.setNewInstance(it1) }
        })
        viewModel.currentLocation.observe(this@SelectLocationGaodeActivity, DataObserver {
            // The panel is updated only while refreshData is true; otherwise location changes
            // leave it untouched.
            if (viewModel.refreshData.value == null || viewModel.refreshData.value == false) {
                return@DataObserver
            }
            rlAddress?.visibility = if (null == it) View.GONE else View.VISIBLE
            if (it != null) {
                val address = it.title ?: ""
                // The detail line joins province, city, district, snippet and title with no
                // separators and skips empty parts. For example, province "A", an empty city and
                // title "C" give "AC".
                val content = StringBuilder()
                if (!TextUtils.isEmpty(it.provinceName)) {
                    content.append(it.provinceName)
                }
                if (!TextUtils.isEmpty(it.cityName)) {
                    content.append(it.cityName)
                }
                if (!TextUtils.isEmpty(it.adName)) {
                    content.append(it.adName)
                }
                if (!TextUtils.isEmpty(it.snippet)) {
                    content.append(it.snippet)
                }
                if (!TextUtils.isEmpty(it.title)) {
                    content.append(it.title)
                }
                tvAddress?.text = address
                tvDetail?.text = content
            }
        })
        // With a place passed in, it is preloaded, centred and marked, and no GPS request is made.
        // Without one, the device position is tried and the GPS dialog may be shown.
        if (intent.hasExtra("address")) {
            val locationBean = intent.getParcelableExtra<LocationBean>("address")
            if (locationBean != null) {
                viewModel.refreshAddress(locationBean, false)
                locationBean.latLonPoint?.let {
                    val latlng = LatLng(it.latitude, it.longitude)
                    val cameraPosition = CameraPosition.builder()
                        .target(latlng).zoom(15f).build()
                    map?.map?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            cameraPosition
                        )
                    )
                    addLocationMarker(latlng, true)
                }
            }
        } else {
            dealCurrentLocation()
        }
    }

    override fun onStart() {
        super.onStart()
        // startRequestGps is set only when the user confirms the GPS dialog. On return from
        // settings the fix is retried once, without showing the dialog again.
        if (startRequestGps && !intent.hasExtra("address")) {
            startRequestGps = false
            dealCurrentLocation(false)
        }
    }

    /**
     * 地图配置
     */
    private fun initMapSetting(){
        var aMap = map?.map
        var uiSetting:UiSettings? = aMap?.uiSettings
        // The map labels follow the app language: Chinese when LanUtils reports China, English
        // otherwise.
        if (LanUtils.isChina()) {
            aMap?.setMapLanguage("zh_cn")
        } else {
            aMap?.setMapLanguage("en")
        }
        uiSetting?.isZoomControlsEnabled = false
        //设置地图的点击事件，并在点击的位置生成Marker
        aMap?.setOnMapClickListener {
            if (it != null) {
                addLocationMarker(it, true)
            }
        }
    }


    /**
     * 定位位置设置小图标
     */
    private fun addLocationMarker(latLng: LatLng, searchPoi: Boolean = false) {
        // searchPoi false only draws the marker; every call in this class passes true, so each
        // placement also updates currentLocation through the view model.
        locationMarker?.remove()
        val markerOption: MarkerOptions = MarkerOptions()
            .position(latLng)
            .icon(
                BitmapDescriptorFactory.fromResource(
                    R.mipmap.icon_ditu_zuobiao
                )
            )
        locationMarker = map?.map?.addMarker(markerOption)
        if (searchPoi) {
            viewModel.searchLocation(this@SelectLocationGaodeActivity, this, latLng)
        }
    }

    /**
     * The dialog is built on first use and reused after that. REQUEST_GPS_CODE is passed to the
     * settings screen, but onActivityResult does not check it.
     */
    var gpsDialog: BaseDialog? = null
    var startRequestGps = false
    val REQUEST_GPS_CODE = 16

    /**
     * With GPS off, the dialog appears only when showDialog is true; otherwise nothing happens.
     * Location starts only if both location permissions are granted.
     */
    private fun dealCurrentLocation(showDialog: Boolean = true) {
        if (LocationUtils.isGpsEnabled(this@SelectLocationGaodeActivity)) {
            XXPermissions.with(this@SelectLocationGaodeActivity)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .request(object : PermissionCallback() {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            startLocation()
                        }
                    }
                })
        } else if (showDialog) {
            showGpsDialog()
        }
    }

    private fun showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = MessageDialog.Builder(this@SelectLocationGaodeActivity)
                .setMessage(R.string.请打开GPS开关)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    // The flag is set before the settings screen opens, so onStart knows to retry
                    // once the user comes back.
                    override fun onConfirm(dialog: BaseDialog?) {
                        startRequestGps = true
                        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(), REQUEST_GPS_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }

                })
                .create()
        }
        gpsDialog?.show()
    }

    /**
     * Tracks the client still running, so a new request or onDestroy can shut it down before it
     * reports.
     */
    private var activeLocationClient: AMapLocationClient? = null

    private fun startLocation(){
        // Both onStart and onActivityResult can call dealCurrentLocation after a return from
        // settings, so an older client is destroyed here and only the newest reports.
        activeLocationClient?.onDestroy()
        val locationClient = AMapLocationClient(this@SelectLocationGaodeActivity)
        activeLocationClient = locationClient
        val locationOption: AMapLocationClientOption = AMapLocationClientOption()
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if(null != location) {
                     //errCode等于0代表定位成功，其他的为定位失败
                    if(location.errorCode == 0) {
                        // Only fixes with positive latitude and longitude are used. For example,
                        // 31.2, 121.5 is accepted, while -33.9, 151.2 or 0, 0 is dropped and the
                        // map stays put.
                        if (location.latitude > 0 && location.longitude > 0){
                            Timber.tag("Test").d("定位成功：$location")
                            //移动到当前的位置
                            var cameraPosition = CameraPosition.builder()
                                .target(LatLng(location.latitude, location.longitude)).zoom(15f).build()
                            map?.map?.animateCamera(
                                CameraUpdateFactory.newCameraPosition(
                                    cameraPosition
                                )
                            )
                            addLocationMarker(LatLng(location.latitude, location.longitude), true)
                        }

                    }
                }
                // The client is stopped and destroyed after any callback, failed ones included.
                // The field is cleared only if no newer client has replaced this one, so a newer
                // client is still tracked.
                locationClient.stopLocation()
                locationClient.onDestroy()
                if (activeLocationClient === locationClient) activeLocationClient = null
            }

        })
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // A single high-accuracy fix is requested, so the listener is expected to run once per
        // client.
        locationOption.isOnceLocation = true
        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning result, whatever its request code, re-checks GPS and permissions without
        // showing the dialog again.
        dealCurrentLocation(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map?.onSaveInstanceState(outState)
    }

    override fun onPause() {
        map?.onPause()
        super.onPause()
    }

    override fun onResume() {
        map?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // The dialog, the pending location client and the map are released here, so no location
        // callback reaches the destroyed activity. The text watcher is detached as well.
        gpsDialog?.dismiss()
        activeLocationClient?.onDestroy()
        activeLocationClient = null
        map?.onDestroy()
        etAddress?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
