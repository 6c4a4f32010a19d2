/*
 * Runs a Bluetooth device picker: it scans for BLE devices, lists them, and returns the one the
 * view model reports as connected to the caller through setResult. Each onStart runs a chain of
 * gates: runtime permissions, then GPS, then the Bluetooth adapter, and finally a scan. A failing
 * gate shows a dialog that either opens system settings or finishes the screen, and coming back
 * from settings reruns the whole chain. The view model's LiveData drives the UI: mAction controls
 * the spinner and waiting dialog, devices replaces the list, scanDevices merges single results,
 * and connectDevice closes the screen with the result.
 */
package com.zallavia.local.ui.bluetoothlist

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.demo.widget.anim.RotaionAnimator
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.bluetoothlist.adapter.BluetoothListAdapter
import com.zallavia.local.ui.bluetoothlist.module.BluetoothListVm
import com.zallavia.main.util.ClickUtil

/**
 * Registered under this route path so other modules can open the screen by path rather than by
 * class.
 */
@Route(path = RouteMrg.LOCAL_BLUETOOTH_LIST)
class BlueToothListActivity : LocalVmActivity<BluetoothListVm>() {



    override fun getLayoutId(): Int {
        return R.layout.activity_local_bluetooth_list
    }
    /**
     * The views are looked up lazily on first access, which happens after the layout from
     * getLayoutId is inflated, and are typed nullable to match the findViewById result.
     */
    val rvConnected:RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rvConnected)
    }
    val ivCurrentRefresh:ImageView? by lazy {
        findViewById<ImageView>(R.id.ivCurrentRefresh)
    }
    val llContent: LinearLayout? by lazy {
        findViewById<LinearLayout>(R.id.llContent)
    }
    /**
     * Tapping a row hands that device to the view model's cannectDevice. The screen only closes
     * later, when connectDevice emits.
     */
    val adapter: BluetoothListAdapter by lazy {
        BluetoothListAdapter().apply {
            setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                mCurrentVM.cannectDevice(getItem(position))
            }
            // Devices are matched by MAC address
            setDiffCallback(object : DiffUtil.ItemCallback<BleDevice>() {
                override fun areItemsTheSame(oldItem: BleDevice, newItem: BleDevice): Boolean {
                    return oldItem.mac == newItem.mac
                }

                // Rows count as the same device by mac, but their contents are compared only on
                // name and rssi. A signal-strength change therefore counts as a content change,
                // while the device keeps its identity.
                override fun areContentsTheSame(oldItem: BleDevice, newItem: BleDevice): Boolean {
                    return oldItem.name == newItem.name && oldItem.rssi == newItem.rssi
                }
            })
        }
    }
    /**
     * Keeps the running infinite rotation so it can be stopped before a new one starts and when
     * the scan finishes.
     */
    var currentRefreshAnim: YoYo.YoYoString? = null
    /**
     * Each dialog is built once and reused, because the gate chain can run many times while the
     * screen is alive.
     */
    var blueToothDialog: BaseDialog? = null
    var gpsDialog: BaseDialog? = null
    var permissionDialog: BaseDialog? = null
    /**
     * Both request codes lead to the same rerun of the gate chain in onActivityResult.
     */
    val GPS_REQUEST_CODE = 16
    val BLUETOOTH_REQUEST_CODE = 17
    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        // The debounced refresh icon starts a new scan directly, without going through the
        // permission and GPS gates.
        ClickUtil.applySingleDebouncing(ivCurrentRefresh){
            mCurrentVM.startScan()
        }
        rvConnected?.adapter = adapter
    }

    override fun onLeftClick(view: View) {
        // The view model is flagged and the scan stopped before leaving, so no scan keeps running
        // after the screen closes. The back press below does the same.
        mCurrentVM.cannectDeviceStatus = true
        mCurrentVM.stopScan()
        super.onLeftClick(view)
    }

    override fun onBackPressed() {
        mCurrentVM.cannectDeviceStatus = true
        mCurrentVM.stopScan()
        super.onBackPressed()
    }



    override fun initData() {
        // Actions are dispatched by string name. Any name not listed here is ignored.
        mCurrentVM.mAction.observe(this){
            when(it.action){
                "dismissWaitingDialog"->{
                    hideDialog()
                }
                "start_scan"->{
                    // The content area fades in only the first time a scan starts, while it is
                    // still GONE.
                    if (llContent?.visibility == View.GONE){
                        YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                        llContent?.visibility = View.VISIBLE
                    }
                    ivCurrentRefresh?.let {
                        // The previous animation is stopped first. Otherwise a second infinite
                        // rotation would run on the same view.
                        currentRefreshAnim?.stop()
                        currentRefreshAnim = YoYo.with(RotaionAnimator(it.resources.getDimension(R.dimen.dp_45))).duration(1000).repeat(YoYo.INFINITE).playOn(it)
                    }
                }
                "finish_scan"->{
                    currentRefreshAnim?.stop()
                    ivCurrentRefresh?.clearAnimation()
                }
                "showWaitingDialog"->{
                    // A message that is not a String is passed on as null.
                    showDialog(it.message as? String)
                }
            }
        }
        mCurrentVM.devices.observe(this){
            // Replaces the whole list with the view model's full device list.
            adapter.setList(it)
        }
        mCurrentVM.scanDevices.observe(this){ newData->
            var isEdited = false
            adapter.data.forEachIndexed { index, bleDevice ->
                if (newData.mac == bleDevice.mac){
                    isEdited = true
                    adapter.setData(index, newData)
                }
            }
            if (!isEdited){
                adapter.addData(newData)
            }
        }
        mCurrentVM.connectDevice.observe(this){newData->
            val intent = Intent()
            // The chosen device goes back under the key "data" with RESULT_OK, and the screen
            // finishes at once.
            intent.putExtra("data",newData)
            setResult(RESULT_OK,intent)
            finish()
        }
        // Bluetooth is initialised only after every observer above is registered.
        mCurrentVM.initBluetooth()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning from the app details settings, which are not opened
        // for a result, re-checks permissions.
        dealBlueToothPermission()
    }

    private fun checkGpsEnable(){
        // The second gate: only with GPS on does the chain go on to the Bluetooth check. Otherwise
        // it stops at the dialog.
        if (LocationUtils.isGpsEnabled(this)){
            dismissGpsDialog()
            checkBlueToothAnble()
        }else{
            showGpsDialog()
        }
    }

    private fun checkBlueToothAnble(){
        // The third gate: only with the adapter enabled is any open Bluetooth dialog closed and a
        // scan started.
        if (BleManager.getInstance().isBlueEnable){
            dismissBlueToothDialog()
            startScan()
        }else{
            showBlueToothDialog()
        }
    }

    private fun startScan(){
        mCurrentVM.startScan()
    }

    private fun dismissBlueToothDialog(){
        blueToothDialog?.dismiss()
    }

    private fun showBlueToothDialog(){
        // The dialog cannot be cancelled by back or an outside touch, so the user must pick
        // confirm or cancel.
        if (blueToothDialog == null){
            blueToothDialog = MessageDialog.Builder(this)
                .setMessage(R.string.权限_无蓝牙权限提示)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Confirm does not dismiss the dialog. It stays until a later pass through
                        // checkBlueToothAnble finds Bluetooth enabled.
                        LocationUtils.openBluetoothSettings(mContext as Activity, BLUETOOTH_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        // Declining to enable Bluetooth closes the whole screen without a result.
                        finish()
                    }
                })
                .create()
        }
        blueToothDialog?.show()
    }

    private fun dismissGpsDialog(){
        gpsDialog?.dismiss()
    }

    private fun showGpsDialog(){
        if (gpsDialog == null){
            gpsDialog = MessageDialog.Builder(this)
                .setMessage(R.string.请打开GPS开关)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Opened with GPS_REQUEST_CODE, so onActivityResult reruns the chain when
                        // the user returns.
                        LocationUtils.openGpsSettings(mContext as Activity, GPS_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        finish()
                    }
                })
                .create()
        }
        gpsDialog?.show()
    }

    private fun dealBlueToothPermission() {
        // Asks for the scan and connect permissions together with both location permissions. A
        // grant moves on to the GPS gate, and a denial shows the tip dialog.
        XXPermissions.with(this)
            .permission(Manifest.permission.BLUETOOTH_SCAN)
            .permission(Manifest.permission.BLUETOOTH_CONNECT)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    checkGpsEnable()
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showPermissionTipDialog()
                }
            })
    }

    private fun showPermissionTipDialog(){
        if (permissionDialog == null){
            permissionDialog = MessageDialog.Builder(this)
                .setMessage(R.string.同意蓝牙权限)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Dismissed before opening the app details page. The onStart rerun will
                        // request the permissions again on return.
                        dialog?.dismiss()
                        AppUtils.launchAppDetailsSettings()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        // Refusing to grant permissions closes the screen without a result.
                        dialog?.dismiss()
                        finish()
                    }
                })
                .create()
        }
        permissionDialog?.show()
    }

    private fun dismissPermissionTipDialog(){
        permissionDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from either settings screen restarts from the permission request, whatever
        // the resultCode.
        if (requestCode == GPS_REQUEST_CODE || requestCode == BLUETOOTH_REQUEST_CODE){
            dealBlueToothPermission()
        }
    }

    override fun onDestroy() {
        // All three dialogs are dismissed before the base teardown so none stays attached to a
        // destroyed activity's window.
        dismissBlueToothDialog()
        dismissGpsDialog()
        dismissPermissionTipDialog()
        super.onDestroy()
    }

    override fun isIgnoreNetworkChange(): Boolean {
        return true
    }
}
