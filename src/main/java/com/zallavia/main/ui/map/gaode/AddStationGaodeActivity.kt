/*
 * Hosts a form for creating or editing a station, backed by GaodeVm: clicks open input dialogs,
 * menus, the location picker or the photo picker, and the chosen values are kept in fields and
 * text views. Results come back through the view model's observables, which initData subscribes to
 * before it requests station types, grid types, areas and, when editing, the station detail. When
 * the detail arrives it fills the form and re-posts the type and area lists so they are matched to
 * it whichever arrived first. Submitting validates the form, builds a SubmitStationBean and
 * updates or creates; each success finishes the activity with a result.
 */
package com.zallavia.main.ui.map.gaode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.hjq.base.BaseDialog
import com.hjq.demo.other.PhotoPickerHelper
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.map.gaodemap.R
import com.map.gaodemap.addstation.api.GaodeMapAction
import com.map.gaodemap.addstation.bean.CurrencyCodeBean
import com.map.gaodemap.addstation.bean.LocationBean
import com.map.gaodemap.addstation.bean.StationInfoBean
import com.map.gaodemap.base.AppActivity
import com.map.gaodemap.base.DataObserver
import com.map.gaodemap.dialog.InputDialog
import com.zallavia.main.ui.map.gaode.bean.SubmitStationBean
import com.zallavia.main.ui.map.gaode.module.GaodeVm
import com.zallavia.main.ui.map.gaode.selectlocation.SelectLocationGaodeActivity
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.coroutines.launch
import java.io.File
import java.util.TimeZone

/**
 * Station type codes are compared as strings against the type of a CurrencyCodeBean, so 701
 * matches "701".
 */
const val STATION_TYPE_PV = 701

const val STATION_TYPE_PS = 702

const val STATION_TYPE_MICRO = 703

/**
 * Creates a station on the map (owner: self-built, agent: for the chosen owner) or, with "isEdit",
 * edits or deletes an existing one. The address comes from the map centre, from the location
 * picker or from typed input, so the form also works when the map cannot show tiles.
 */
@Route(path = "/station/map/create")
class AddStationGaodeActivity : AppActivity() {

    /**
     * Views are looked up lazily and typed nullable, so every use goes through ?. and a missing
     * view is skipped silently.
     */
    val map: MapView? by lazy { findViewById(R.id.map) }
    val tvStationName: TextView? by lazy { findViewById(R.id.tvStationName) }
    val tvInstalledCapacity: TextView? by lazy { findViewById(R.id.tvInstalledCapacity) }
    val tvEsCapacity: TextView? by lazy { findViewById(R.id.tvEsCapacity) }
    val tvAddress: TextView? by lazy { findViewById(R.id.tvAddress) }
    val tvArea: TextView? by lazy { findViewById(R.id.tvArea) }
    val tvStationType: TextView? by lazy { findViewById(R.id.tvStationType) }
    val tvAppScenes: TextView? by lazy { findViewById(R.id.tvAppScenes) }
    val tvSystem: TextView? by lazy { findViewById(R.id.tvSystem) }
    val rlAppScenes: View? by lazy { findViewById(R.id.rlAppScenes) }
    val rlEsCapacity: View? by lazy { findViewById(R.id.rlEsCapacity) }
    val rlSystem: View? by lazy { findViewById(R.id.rlSystem) }
    val flowLayout: TagFlowLayout? by lazy { findViewById(R.id.flowLayout) }
    val ivStation: ImageView? by lazy { findViewById(R.id.ivStation) }
    val tvDelete: TextView? by lazy { findViewById(R.id.tvDelete) }

    val viewModel: GaodeVm by lazy { GaodeVm() }
    /**
     * Built lazily from the view model; the same list feeds the menu and the lookup of the saved
     * scenario.
     */
    val mAppScenesList: ArrayList<CurrencyCodeBean> by lazy { viewModel.getStationAppScene(this) }
    val mSystemModeList: ArrayList<CurrencyCodeBean> by lazy { viewModel.getStationSystemType(this) }
    /**
     * Current menu selections; submitInfo reads their type codes, and a null selection sends null.
     */
    var mSelectAppScenesType: CurrencyCodeBean? = null
    var mSelectSystemModeType: CurrencyCodeBean? = null
    var selectStationType: CurrencyCodeBean? = null
    var selectArea: CurrencyCodeBean? = null
    /**
     * Stays 0 unless the intent carries an id; only edit, delete and detail requests use it.
     */
    var stationId: Long = 0
    private var isEdit = false
    private var location: LocationBean? = null
    /**
     * Set once the station detail arrives; it supplies the original type for the change check, the
     * area fallback, grid type and time zone.
     */
    private var info: StationInfoBean? = null

    /** Each stop of the map looks up the address of its centre. */
    val cameraListener = object : AMap.OnCameraChangeListener {
        // Only the end of a camera move triggers a lookup, so dragging does not fire a request per
        // frame.
        override fun onCameraChange(position: CameraPosition?) {}
        override fun onCameraChangeFinish(position: CameraPosition?) {
            position?.target?.let { viewModel.searchLocation(this@AddStationGaodeActivity, this@AddStationGaodeActivity, it) }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_station_create_gaode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView needs its lifecycle forwarded by hand; onResume, onPause and onDestroy below do
        // the same.
        map?.onCreate(savedInstanceState)
    }

    override fun initView() {
        // isEdit and stationId are also read in initData and submitInfo.
        isEdit = intent.getBooleanExtra("isEdit", false)
        stationId = intent.getLongExtra("stationId", 0)
        findViewById<TextView>(R.id.tvTitle)?.text = intent.getStringExtra("stationTitle") ?: getString(R.string.电站信息)
        tvDelete?.visibility = if (isEdit) View.VISIBLE else View.GONE
        // The owner tag is shown only for a non-empty userName and a type other than 1; 1, the
        // default, is the same value that marks isSelf in submitInfo.
        intent.getStringExtra("userName")?.takeIf { it.isNotEmpty() && intent.getIntExtra("type", 1) != 1 }?.let {
            flowLayout?.adapter = TitleTagAdapter(arrayListOf(getString(R.string.创建电站_关联业主), it), this)
        }
        map?.map?.setOnCameraChangeListener(cameraListener)
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.ivBack)) { confirmLeave() }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.rlStationName)) {
            // Each field opens the same input dialog with the current text prefilled; the last
            // argument is the length limit handed to InputDialog.
            input(R.string.请输入电站名称, tvStationName, StationNameInputListener(this), 50)
        }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.rlInstalledCapacity)) {
            input(R.string.电站详情_装机容量, tvInstalledCapacity, InstalledCapacityListener(this), 0)
        }
        ClickUtils.applySingleDebouncing(rlEsCapacity) { input(R.string.创建电站_储能容量, tvEsCapacity, EsCapacityListener(this), 0) }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.rlAddress)) {
            input(R.string.电站详情_地址, tvAddress, AddressInputListener(this), 100)
        }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.ivLocation)) {
            val intent = Intent(this, SelectLocationGaodeActivity::class.java)
            // The current location is passed in so the picker can start from it.
            location?.let { intent.putExtra("address", it) }
            startActivityForResult(intent) { resultCode, data ->
                val bean = data?.getParcelableExtra<LocationBean>("address")
                if (resultCode == RESULT_OK && bean != null) {
                    // The camera listener is detached for this move so the move itself does not
                    // start a centre lookup that would replace the picked address, then reattached
                    // at zoom 15.
                    viewModel.refreshAddress(bean)
                    bean.latLonPoint?.let { p ->
                        map?.map?.setOnCameraChangeListener(null)
                        map?.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(p.latitude, p.longitude), 15f))
                        map?.map?.setOnCameraChangeListener(cameraListener)
                    }
                }
            }
        }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.rlArea)) {
            // Does nothing until the area list has loaded; names follow list order with null names
            // shown as empty, so a menu position indexes the same list the listener receives.
            viewModel.areas.value?.let { menu(it.map { a -> a.name ?: "" }, AreaMenuListener(this, it)) }
        }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.rlStationType)) {
            viewModel.stationType.value?.let { menu(it.map { a -> a.name ?: "" }, StationTypeMenuListener(this, it)) }
        }
        ClickUtils.applySingleDebouncing(rlAppScenes) { menu(mAppScenesList.map { it.name ?: "" }, AppScenesMenuListener(this)) }
        ClickUtils.applySingleDebouncing(rlSystem) { menu(mSystemModeList.map { it.name ?: "" }, SystemModeMenuListener(this)) }
        ClickUtils.applySingleDebouncing(ivStation) {
            PhotoPickerHelper.pickSingleImage(this) { uri ->
                if (uri == null) return@pickSingleImage
                // The picked image is copied to a uniquely named cache file, by timestamp, because
                // the upload takes a File rather than a content Uri.
                val file = File(cacheDir, "station_${System.currentTimeMillis()}.jpg")
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                viewModel.uploadImage(this, this, file)
            }
        }
        ClickUtils.applySingleDebouncing(tvDelete) {
            MessageDialog.Builder(this).setMessage(R.string.创建电站_确认删除电站)
                .setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // The id is sent as a string, the form DeleteStation takes for its
                        // comma-separated list.
                        viewModel.deleteStation(this@AddStationGaodeActivity, this@AddStationGaodeActivity, stationId.toString())
                    }
                }).show()
        }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.tvSubmit)) {
            // Checks run in order and only the first failure is shown; storage capacity, area,
            // scenario and system are not required.
            when {
                tvStationName?.text.isNullOrEmpty() -> ToastUtils.showShort(R.string.请输入电站名称)
                tvInstalledCapacity?.text.isNullOrEmpty() -> ToastUtils.showShort(R.string.创建电站_请输入装机容量)
                tvAddress?.text.isNullOrEmpty() -> ToastUtils.showShort(R.string.创建电站_请输入地址)
                selectStationType == null -> ToastUtils.showShort(R.string.创建电站_请选择电站类型)
                // Changing the type of a station asks whether its statistics are kept.
                isEdit && info?.stationType != selectStationType?.type -> MessageDialog.Builder(this)
                    .setMessage(R.string.创建电站_是否保留统计数据)
                    .setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消))
                    .setListener(SubmitDialogListener(this)).show()
                else -> submitInfo()
            }
        }
    }

    override fun initData() {
        // Waiting, toast and edit-success events share one action stream; unknown actions are
        // ignored.
        viewModel.action.observe(this, DataObserver {
            when (it?.action) {
                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
                "showToast" -> ToastUtils.showShort(it.msg.toString())
                GaodeMapAction.ACTION_EDIT_STATION_SUCCESS -> {
                    // Edit success returns result code 123 with the possibly changed type so the
                    // caller can react to it.
                    setResult(123, Intent().putExtra("stationType", selectStationType?.type))
                    finish()
                }
            }
        })
        // Each location the view model publishes, from a map centre lookup or the picker, replaces
        // the address text and the coordinates used on submit.
        viewModel.currentLocation.observe(this, DataObserver {
            location = it
            tvAddress?.text = it?.title
        })
        viewModel.stationImage.observe(this, DataObserver { url ->
            ivStation?.let { Glide.with(this).load(url).into(it) }
        })
        viewModel.stationId.observe(this, DataObserver {
            // A published station id means creation succeeded and is returned to the caller.
            setResult(RESULT_OK, Intent().putExtra("stationId", it))
            finish()
        })
        viewModel.deleteResult.observe(this, DataObserver {
            if (it == true) {
                setResult(RESULT_OK, Intent().putExtra("isDelete", true))
                finish()
            }
        })
        viewModel.areas.observe(this, DataObserver { list ->
            list?.firstOrNull { it.type == (selectArea?.type ?: info?.areaCode) }?.let {
                selectArea = it
                tvArea?.text = it.name
            }
        })
        viewModel.stationType.observe(this, DataObserver { list ->
            list?.firstOrNull { it.type == info?.stationType }?.let {
                selectStationType = it
                tvStationType?.text = it.name
                // A missing type falls back to "701", the PV code, which hides the storage rows.
                showStationType(it.type ?: "701")
            }
        })
        viewModel.stationInfoBean.observe(this, DataObserver { bean ->
            info = bean ?: return@DataObserver
            tvStationName?.text = bean.stationName
            tvInstalledCapacity?.text = bean.capacity
            tvEsCapacity?.text = bean.esCapacity
            tvAddress?.text = bean.address
            // Provisional selection from the detail itself, so submit passes validation even if
            // the type list never loads; a list match replaces it.
            selectStationType = CurrencyCodeBean().apply { type = bean.stationType; name = bean.stationTypeName }
            tvStationType?.text = bean.stationTypeName
            showStationType(bean.stationType ?: "701")
            mSelectAppScenesType = mAppScenesList.firstOrNull { it.type == bean.applicationScenario }
            tvAppScenes?.text = mSelectAppScenesType?.name
            mSelectSystemModeType = mSystemModeList.firstOrNull { it.type == bean.dcAc }
            tvSystem?.text = mSelectSystemModeType?.name
            // Putting the saved URL into stationImage both shows it and makes submit resend it
            // unchanged.
            if (!bean.imgUrl.isNullOrEmpty()) viewModel.stationImage.value = bean.imgUrl
            location = LocationBean().apply {
                provinceName = bean.province; cityName = bean.city; adName = bean.district
                snippet = bean.township; street = bean.street; title = bean.address
                // Missing coordinates become 0.0 rather than null.
                latLonPoint = LatLonPoint(bean.latitude ?: 0.0, bean.longitude ?: 0.0)
            }
            // Runs in lifecycleScope, so the animation is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch { StationCameraAnimator(this@AddStationGaodeActivity, bean).animate() }
            // Reassigning the current values makes the list observers run again, now with info
            // set, so lists that loaded before the detail still get matched.
            viewModel.stationType.value = viewModel.stationType.value
            viewModel.areas.value = viewModel.areas.value
        })
        viewModel.listStationType(this, this)
        viewModel.listGridType(this, this)
        viewModel.listCompanyAreaCode(this, this, false, intent.getStringExtra("companyId"))
        if (isEdit) viewModel.getStationInfo(this, this, stationId)
    }

    /** PV stations have no storage: the storage capacity and system (coupling) rows are hidden. */
    fun showStationType(type: String) {
        // For example "701" hides both rows and "702" or "703" show them.
        val storage = if (type == STATION_TYPE_PV.toString()) View.GONE else View.VISIBLE
        rlEsCapacity?.visibility = storage
        rlSystem?.visibility = storage
    }

    fun submitInfo() {
        val bean = SubmitStationBean().apply {
            stationName = tvStationName?.text?.toString()
            capacity = tvInstalledCapacity?.text?.toString()
            // Hidden rows send null, so a capacity or system typed before switching to PV is
            // dropped.
            esCapacity = if (rlEsCapacity?.visibility == View.VISIBLE) tvEsCapacity?.text?.toString() else null
            stationType = selectStationType?.type
            // An edited station keeps its grid type; a new one takes the first loaded grid type,
            // or null if none loaded.
            gridType = info?.gridType ?: viewModel.gridType.value?.firstOrNull()?.type
            areaCode = selectArea?.type
            address = tvAddress?.text?.toString()
            imgUrl = viewModel.stationImage.value
            applicationScenario = mSelectAppScenesType?.type
            dcAc = if (rlSystem?.visibility == View.VISIBLE) mSelectSystemModeType?.type else null
            // rawOffset is in milliseconds and ignores daylight saving; integer division keeps
            // whole hours, so 28800000 gives "GMT+8", -18000000 gives "GMT-5", 0 gives "GMT+0" and
            // 19800000 gives "GMT+5".
            timeZone = info?.timeZone ?: (TimeZone.getDefault().rawOffset / 3600000).let { if (it < 0) "GMT$it" else "GMT+$it" }
            mapType = "gaode"
            // Without a location the region fields and coordinates keep the bean's defaults.
            location?.let {
                province = it.provinceName; city = it.cityName; district = it.adName
                township = it.snippet; street = it.street
                longitude = it.latLonPoint?.longitude; latitude = it.latLonPoint?.latitude
            }
            userId = intent.getStringExtra("userId")
            user = intent.getStringExtra("userName")
            isSelf = intent.getIntExtra("type", 1) == 1
        }
        if (isEdit) viewModel.updateStation(this, this, stationId, bean) else viewModel.agentCreateStation(this, this, bean)
    }

    private fun input(title: Int, target: TextView?, listener: InputDialog.OnListener, maxLength: Int) {
        // Auto-dismiss is off, so confirm does not close the dialog; the listener passed in
        // decides when it closes.
        InputDialog.Builder(this).setTitle(title).setContent(target?.text).setMaxLength(maxLength)
            .setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false).setListener(listener).show()
    }

    private fun menu(names: List<String>, listener: MenuDialog.OnListener<String>) {
        MenuDialog.Builder(this).setList(names).setListener(listener).show()
    }

    /**
     * Both the back arrow and the system back key go through this confirmation before leaving.
     */
    private fun confirmLeave() {
        MessageDialog.Builder(this).setMessage(R.string.创建电站_放弃编辑)
            .setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消))
            .setListener(FinishDialogListener(this)).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = confirmLeave()

    override fun onResume() {
        super.onResume()
        map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onDestroy() {
        // The map is destroyed before super.onDestroy so it is released while the activity is
        // still valid.
        map?.onDestroy()
        super.onDestroy()
    }
}
