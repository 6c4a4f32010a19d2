/*
 * Shows the BLE devices that BleManager already holds as connected and asks the view model for
 * their details. Each onStart runs a chain of gates: the four Bluetooth and location permissions,
 * then GPS being on, then Bluetooth being on, and only then dealDevices. A gate that fails shows a
 * dialog, and cancelling any of the cached dialogs finishes the activity. Coming back from a
 * settings screen through onActivityResult restarts the chain at the permission check. LiveData
 * from the view model drives the waiting dialog, the empty view and the adapter list, and
 * completeAnalysis stops the refresh spin that dealDevices starts.
 */
package com.zallavia.local.ui.bluetoothmain

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.clj.fastble.BleManager
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.RotaionAnimator
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.bluetoothmain.adapter.BluetoothMainAdapter
import com.zallavia.local.ui.bluetoothmain.module.BluetoothMainVm
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.main.util.ClickUtil

import timber.log.Timber

@Route(path = RouteMrg.LOCAL_BLUETOOTH_MAIN)
class BlueToothMainActivity : LocalVmActivity<BluetoothMainVm>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_local_bluetooth_main
    }

    override fun isIgnoreNetworkChange(): Boolean {
        return true
    }

    /**
     * Each view is looked up once, on first access; the nullable type keeps a missing id from
     * throwing, so every use goes through ?.
     */
    val vEmpty: View? by lazy { findViewById(R.id.vEmpty) }
    val rvConnected: RecyclerView? by lazy { findViewById(R.id.rvConnected) }
    val ivCurrentRefresh: ImageView? by lazy { findViewById(R.id.ivCurrentRefresh) }
    val tvConnect: TextView? by lazy { findViewById(R.id.tv_connect) }
    /**
     * Assigned in initView; the bluetoothDevices observer writes to it, so an emission before
     * initView has run would throw UninitializedPropertyAccessException.
     */
    lateinit var adapter: BluetoothMainAdapter

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        adapter = BluetoothMainAdapter().apply {
            setOnItemClickListener { _, _, position: Int ->
                val item = getItem(position)
                // Reads the entry through the outer adapter property, which is the same instance
                // this apply block configures.
                mCurrentVM.connectDevice(adapter.getItem(position))
            }
        }
        rvConnected?.adapter = adapter
        // The debounced refresh calls dealDevices directly and does not check permissions, GPS or
        // Bluetooth state again.
        ClickUtil.applySingleDebouncing(ivCurrentRefresh) {
            dealDevices()
        }
        ClickUtil.applySingleDebouncing(tvConnect) {
            // Opens the device list with request code 18, which onActivityResult compares against
            // neither of its codes, so no result handling follows.
            RouteMrg.toLocalBluetoothList(DEVICE_REQUEST_CODE)

        }
    }

    override fun initData() {
        mCurrentVM.mAction.observe(this) { action: SelectModeAction ->
            when (action.action) {
                SettingAction.ACTION_SHOW_WAITING -> {
                    showDialog(action.message as? String)
                }

                SettingAction.ACTION_DISMISS_WAITING -> {
                    hideDialog()
                }

                SettingAction.NOTIFY_ADAPTER -> {
                }
            }
        }
        mCurrentVM.bluetoothDevices.observe(this) { list ->
            Timber.tag("BluetoothAnalysisDevice").d("准备更新列表："+list?.size)
            // A null list counts as empty, and setList still receives it.
            if (list.isNullOrEmpty()) {
                vEmpty?.visibility = View.VISIBLE
            } else {
                vEmpty?.visibility = View.GONE
            }
            adapter.setList(list)
        }
        mCurrentVM.completeAnalysis.observe(this){completeAnalysis->
            if(completeAnalysis){
                // The spin stops 500 ms after a true value; a false value changes nothing, so the
                // icon keeps rotating until true arrives.
                this@BlueToothMainActivity.postDelayed({
                    currentRefreshAnim?.stop()
                }, 500)
            }
        }
    }


    override fun onStart() {
        // Running the gate chain on every start also re-checks state after the user comes back
        // from another app or a settings page.
        dealBlueToothPermission()
        super.onStart()
    }

    private fun checkGpsEnable() {
        // GPS is checked before Bluetooth, and a GPS dialog from an earlier pass is closed once
        // GPS is found on.
        if (LocationUtils.isGpsEnabled(this@BlueToothMainActivity)) {
            dismissGpsDialog()
            checkBlueToothAnble()
        } else {
            showGpsDialog()
        }
    }

    private fun checkBlueToothAnble() {
        // dealDevices runs only at the end of the chain, when permissions, GPS and Bluetooth have
        // all passed.
        if (BleManager.getInstance().isBlueEnable) {
            dismissBlueToothDialog()
            dealDevices()
        } else {
            showBlueToothDialog()
        }
    }

    /**
     * Built once and shown again on later failures instead of being rebuilt; onDestroy dismisses
     * it.
     */
    var blueToothDialog: BaseDialog? = null
    private fun dismissBlueToothDialog() {
        blueToothDialog?.let {
            it.dismiss()
        }
    }

    private fun showBlueToothDialog() {
        // Because it cannot be cancelled, by back press or outside touch, only its two buttons
        // close it: confirm asks the view model to open Bluetooth settings with code 17, and
        // cancel ends the screen.
        if (blueToothDialog == null)
            blueToothDialog = MessageDialog.Builder(this)
                .setMessage(R.string.权限_无蓝牙权限提示)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() -resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.openSettingBluetooth(BLUETOOTH_REQUEST_CODE)

                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        finish()
                    }
                })
                .create()
        blueToothDialog?.show()
    }

    var gpsDialog: BaseDialog? = null
    private fun dismissGpsDialog() {
        gpsDialog?.let {
            it.dismiss()
        }
    }

    private fun showGpsDialog() {
        if (gpsDialog == null)
            // Same pattern as the Bluetooth dialog; confirm passes code 16, which brings the flow
            // back through onActivityResult.
            gpsDialog = MessageDialog.Builder(this)
                .setMessage(R.string.请打开GPS开关)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() -resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.openSettingGps(GPS_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        finish()
                    }
                })
                .create()
        gpsDialog?.show()
    }

    private fun dealBlueToothPermission() {
        val permissionGroup: MutableList<String> = ArrayList()
        permissionGroup.add(Permission.BLUETOOTH_SCAN)
        permissionGroup.add(Permission.BLUETOOTH_CONNECT)
        permissionGroup.add(Permission.ACCESS_FINE_LOCATION)
        permissionGroup.add(Permission.ACCESS_COARSE_LOCATION)
        // With all four permissions already granted it still goes through the request, whose grant
        // callback continues to checkGpsEnable. Otherwise it first shows an explanation that the
        // user must confirm.
        if (XXPermissions.isGranted(mContext, permissionGroup)) {
            applyLocationPermission()
        } else
            showLocationPermissionTipDialog()

    }

    private fun applyLocationPermission() {
        val permissionGroup: MutableList<String> = ArrayList()
        permissionGroup.add(Permission.BLUETOOTH_SCAN)
        permissionGroup.add(Permission.BLUETOOTH_CONNECT)
        permissionGroup.add(Permission.ACCESS_FINE_LOCATION)
        permissionGroup.add(Permission.ACCESS_COARSE_LOCATION)
        XXPermissions.with(this)
            .permission(permissionGroup)
            .request(object : PermissionCallback() {

                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    checkGpsEnable()
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    super.onDenied(permissions, never)
                    // When never is false the settings hint is shown; when it is true only the
                    // base callback's handling runs here.
                    if (!never) {
                        showPermissionTipDialog()
                    }
                }
            })
    }

    private fun showLocationPermissionTipDialog() {
        // Unlike the other dialogs this one is built fresh on each call and is not kept for
        // onDestroy. Confirm starts the permission request, and cancel leads to the settings hint.
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.定位附近设备权限使用说明))
            .setMessage(getString(R.string.用于连接蓝牙连接wifi创建电站等场景))
            .setCancelable(false)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    applyLocationPermission()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                    showPermissionTipDialog()
                }
            })
            .show()
    }

    var permissionDialog: BaseDialog? = null
    private fun showPermissionTipDialog() {
        if (permissionDialog == null)
            permissionDialog = MessageDialog.Builder(this)
                .setMessage(R.string.同意蓝牙权限)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() -resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    // Opens the app's system details page; the next onStart re-runs the permission
                    // check.
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        AppUtils.launchAppDetailsSettings()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        finish()
                    }
                })
                .create()
        permissionDialog?.show()
    }

    private fun dismissPermissionTipDialog() {
        permissionDialog?.let {
            it.dismiss()
        }
    }


    /**
     * Both settings codes restart the whole chain, because the user may have changed any of
     * permissions, GPS or Bluetooth while away.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GPS_REQUEST_CODE) {
            dealBlueToothPermission()
        } else if (requestCode == BLUETOOTH_REQUEST_CODE) {
            dealBlueToothPermission()
        }
    }

    /**
     * Distinct values let onActivityResult tell the GPS (16), Bluetooth (17) and device list (18)
     * launches apart.
     */
    val GPS_REQUEST_CODE = 16
    val BLUETOOTH_REQUEST_CODE = 17
    val DEVICE_REQUEST_CODE = 18

    var currentRefreshAnim: YoYo.YoYoString? = null

    // Spins the refresh icon until the view model reports the analysis as complete
    private fun dealDevices() {
        // The list is read again after the null check; when it is empty nothing is requested and
        // the spinner state is left as it was.
        BleManager.getInstance().allConnectedDevice?.let {
            if (BleManager.getInstance().allConnectedDevice.isNotEmpty()) {
                // Stopping the old animation first keeps repeated refreshes from stacking several
                // endless rotations on one icon; each rotation cycle lasts 1000 ms.
                currentRefreshAnim?.stop()
                currentRefreshAnim =
                    YoYo.with(RotaionAnimator(resources.getDimension(R.dimen.dp_45)))
                        .duration(1000)
                        .repeat(YoYo.INFINITE)
                        .playOn(ivCurrentRefresh)
                // Hands the whole connected list to the view model, whose completeAnalysis signal
                // later stops this spin.
                mCurrentVM.requestDeviceInfo(BleManager.getInstance().allConnectedDevice)
            }
        }
    }

    override fun onDestroy() {
        // The cached dialogs are closed before super.onDestroy so no dialog window outlives the
        // activity.
        dismissBlueToothDialog()
        dismissGpsDialog()
        dismissPermissionTipDialog()
        super.onDestroy()
    }
}
