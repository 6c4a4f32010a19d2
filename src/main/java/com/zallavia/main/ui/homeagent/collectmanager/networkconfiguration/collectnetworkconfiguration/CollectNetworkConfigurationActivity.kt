/*
 * Configures a list of devices one after another: for each device it joins that device's own Wi-Fi
 * network, then sends it the network name and password received from the launching intent. When
 * the screen starts, it runs a chain of checks in a fixed order: GPS, then Wi-Fi enabled, then
 * runtime permissions. Only when all pass does it register the ViewModel receiver and reveal the
 * content. Each device's result comes back through the ViewModel's sendPasswordResult, which marks
 * that row and starts the next index. When the index passes the end of the list, the row data is
 * handed to ConfigResultActivity.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.permissions.XXPermissions
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.adapter.DeviceStatusAdapter
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.bean.DeviceStatusBean
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.module.CollectNetworkConfigurationVM
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.configresult.ConfigResultActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnect
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnectUtil
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiConnectListener
import com.zallavia.main.util.ClickUtil
import java.io.Serializable

class CollectNetworkConfigurationActivity : AppVmActivity<CollectNetworkConfigurationVM>() {
    /**
     * These request codes are passed when opening the GPS settings (16), Wi-Fi settings (17) and
     * app-details settings (18) screens, so each launch carries its own code.
     */
    val GPS_REQUEST_CODE = 16
    val WIFI_REQUEST_CODE = 17
    val DETAIL_REQUEST_CODE = 18
    val llContent by lazy { findViewById<LinearLayout>(R.id.ll_content) }
    val rvDevice by lazy { findViewById<RecyclerView>(R.id.rv_device) }
    val tvProgress by lazy { findViewById<TextView>(R.id.tv_progress) }
    val tvStartConfig by lazy { findViewById<TextView>(R.id.tv_start_config) }

    private lateinit var wifiManager: WifiManager
    private var wifiConnect: WifiConnect? = null
    val adapter by lazy { DeviceStatusAdapter() }
    /**
     * Device identifiers from the intent, one row each in the same order; its size is the upper
     * bound of the configuration sequence.
     */
    private var selectDevices: ArrayList<String>? = null
    /**
     * The network that is sent to every device after the phone has joined that device's own
     * network.
     */
    private var wifiName: String? = null
    private var wifiPassword: String? = null
    private var openGpsDialog: MessageDialog.Builder? = null
    private var openWifiDialog: MessageDialog.Builder? = null
    private var openPermissionDialog: MessageDialog.Builder? = null
    /**
     * Position of the device being configured; the sendPasswordResult observer reads it to know
     * which row to mark and which index comes next.
     */
    private var currentIndex: Int = 0
    private var currentWifiName: String? = null
    private var currentWifiPassword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_network_configuration_collect
    }

    override fun initView() {
        rvDevice?.adapter = adapter
        initListener()
    }

    private fun initListener() {
        // Debounced so repeated taps do not start overlapping runs; every run starts again from
        // index 0.
        ClickUtil.applySingleDebouncing(tvStartConfig) {
            startConnectNetwork(0)
        }
    }

    override fun initData() {
        selectDevices = intent.getStringArrayListExtra("device")
        wifiName = intent.getStringExtra("wifiName")
        wifiPassword = intent.getStringExtra("wifiPassword")
        // Without devices or a network name there is nothing to configure, so the screen closes
        // before wifiManager is set or any observer is attached.
        if (selectDevices.isNullOrEmpty() || TextUtils.isEmpty(wifiName)) {
            finish()
            return
        }
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dataBeans = mutableListOf<DeviceStatusBean>()
        selectDevices?.forEach {
            val deviceStatusBean = DeviceStatusBean()
            deviceStatusBean.device = it
            dataBeans.add(deviceStatusBean)
        }
        // Rows are built in the same order as selectDevices, so adapter positions and sequence
        // indexes refer to the same device.
        adapter.setNewInstance(dataBeans)
        // Wi-Fi on/off events relayed by the ViewModel re-run checkWifi. Turning Wi-Fi off brings
        // its dialog back, and turning it on asks for permissions again.
        mCurrentVM.action.observe(this) {
            if (it.action == "ACTION_WIFI_CLOSE" || it.action == "ACTION_WIFI_OPEN") {
                checkWifi()
            }
        }
        // Success and failure both move on; only the row status differs (1 or 2). Example: with
        // three devices, a result at index 1 marks row 1 and starts index 2.
        mCurrentVM.sendPasswordResult.observe(this) {
            if (it) {
                updateDeviceStatusUi(currentIndex, 1)
                startConnectNetwork(currentIndex + 1)
            } else {
                updateDeviceStatusUi(currentIndex, 2)
                startConnectNetwork(currentIndex + 1)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from a settings screen re-checks GPS, Wi-Fi and
        // permissions in that order.
        initWifi()
    }

    private fun initWifi() {
        checkGps()
    }

    private fun checkGps() {
        // Each step closes its own dialog once its condition holds and then passes control to the
        // next step.
        if (LocationUtils.isGpsEnabled(this)) {
            openGpsDialog?.dismiss()
            checkWifi()
        } else {
            showOpenGpsDialog()
        }
    }

    private fun checkWifi() {
        if (wifiManager.isWifiEnabled) {
            openWifiDialog?.dismiss()
            requestWifiPermission()
        } else {
            showOpenWifiDialog()
        }
    }

    private fun requestWifiPermission() {
        XXPermissions.with(this)
            .permission(
                arrayOf(
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.CHANGE_NETWORK_STATE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                )
            )
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Only a full grant leads to registerWifiInfo; any partial grant ends in the
                    // settings dialog.
                    if (all) {
                        openPermissionDialog?.dismiss()
                        registerWifiInfo()
                    } else {
                        // The loop only logs permissions that are denied without a rationale; the
                        // dialog below is shown either way.
                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext as Activity, permission) || ContextCompat.checkSelfPermission(
                                    mContext as Activity, permission
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                // 未被永久拒绝
                            } else {
                                Log.d("anality", "永久禁止: ")
                            }
                        }
                        showOpenPermissionDialog()
                    }
                }
            })
    }

    private fun registerWifiInfo() {
        mCurrentVM.registerReceiver(mContext)
        // The 500 ms fade-in runs only while the content is still hidden, so repeated grants on
        // later starts do not animate it again.
        llContent?.apply {
            if (visibility == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Drives the sequence. It marks the row as 0, looks up that device's own Wi-Fi name and
     * password, and either connects or marks the row 2 and recurses. Example: devices [A, B] where
     * B has no credentials: index 1 is marked 2, index 2 equals the size, and the run finishes.
     */
    private fun startConnectNetwork(index: Int) {
        currentIndex = index
        if (index < (selectDevices?.size ?: 0)) {
            updateDeviceStatusUi(index, 0)
            val item = adapter.getItem(index)
            currentWifiName = WifiConnectUtil.getCollectWifiName(item.device)
            currentWifiPassword = WifiConnectUtil.getCollectWifiPassword(item.device)
            if (!currentWifiName.isNullOrEmpty() && !currentWifiPassword.isNullOrEmpty()) {
                startConnectNetwork(index, currentWifiName!!, currentWifiPassword!!)
            } else {
                updateDeviceStatusUi(index, 2)
                startConnectNetwork(index + 1)
            }
        } else {
            toast(R.string.配置结束)
            jumpConfigResult(adapter.data)
        }
    }

    private fun jumpConfigResult(data: MutableList<DeviceStatusBean>) {
        val intent = Intent(this, ConfigResultActivity::class.java)
        // If the adapter's list is not Serializable, the safe cast yields null and the extra is
        // null.
        intent.putExtra("device", data as? Serializable)
        startActivity(intent)
        finish()
    }

    private fun updateDeviceStatusUi(index: Int, status: Int) {
        // Indexes outside the list are ignored, so the call after the last device cannot go out of
        // range.
        if (adapter.itemCount > index) {
            adapter.getItem(index).status = status
            adapter.notifyItemChanged(index)
        }
    }

    private fun startConnectNetwork(index: Int, collectWifiName: String, password: String) {
        // The previous device's receiver is removed before a new WifiConnect is made, so only the
        // current device's callbacks stay live.
        wifiConnect?.unregisterReceiver(mContext)
        wifiConnect = WifiConnect()
        wifiConnect?.setWifiConnectListener(object : WifiConnectListener {
            override fun connecting() {
                showDialog(getString(R.string.配置网络_连接中), true)
            }

            override fun connectSuccess() {
                hideDialog()
                val currentWifi = getWifiName()
                // If the joined SSID is not the device's network, it returns without
                // unregistering, so a later success callback for the right network can still
                // continue.
                if (collectWifiName != getWifiName()) {
                    Log.d(
                        "Test",
                        "当前连接wifi不一致: " + collectWifiName + ";" + currentWifi
                    )
                    return
                }
                wifiConnect?.unregisterReceiver(mContext)
                Log.d("Test", "wifi连接成功: " + collectWifiName + ";" + currentWifi)
                // Sends the intent's network, not the device's own one; the outcome arrives
                // through sendPasswordResult, which advances the index.
                mCurrentVM.sendWifiPassword(lifecycleOwner, mContext, wifiName, wifiPassword)
            }

            // A failed or cancelled connection marks the row 2 and moves straight on to the next
            // device.
            override fun connectFailed(errorTip: String?) {
                hideDialog()
                toast(errorTip ?: getString(R.string.配置网络_连接失败))
                updateDeviceStatusUi(index, 2)
                startConnectNetwork(index + 1)
            }

            override fun cancelConnect() {
                hideDialog()
                toast(getString(R.string.配置网络_连接失败))
                updateDeviceStatusUi(index, 2)
                startConnectNetwork(index + 1)
            }
        })
        wifiConnect?.startConnectNetwork(
            wifiManager, mContext, collectWifiName, password
        )
    }

    private fun showOpenPermissionDialog() {
        // The dialog cannot be dismissed by back or outside touch. Confirm opens the app-details
        // settings, and cancel closes the screen.
        openPermissionDialog =
            MessageDialog.Builder(mContext)
                .setMessage(getString(R.string.配置网络_获取wifi信号列表需要这些权限))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false) as MessageDialog.Builder
        openPermissionDialog?.setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                AppUtils.launchAppDetailsSettings(mContext as Activity, DETAIL_REQUEST_CODE)
            }

            override fun onCancel(dialog: BaseDialog?) {
                finish()
            }
        })
        openPermissionDialog?.show()
    }

    private fun showOpenGpsDialog() {
        // Same non-dismissable pattern: confirm asks the ViewModel to open the GPS settings, and
        // cancel closes the screen.
        openGpsDialog =
            MessageDialog.Builder(mContext)
                .setMessage(getString(R.string.配置网络_获取wifi信号列表需要打开定位权限))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false) as MessageDialog.Builder
        openGpsDialog?.setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                mCurrentVM.openSettingGps(GPS_REQUEST_CODE)
            }

            override fun onCancel(dialog: BaseDialog?) {
                finish()
            }
        })
        openGpsDialog?.show()
    }

    private fun showOpenWifiDialog() {
        // Confirm asks the ViewModel to open the Wi-Fi settings; on return, onStart runs the
        // checks again.
        openWifiDialog =
            MessageDialog.Builder(mContext)
                .setMessage(getString(R.string.配置网络_是否打开wifi))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false) as MessageDialog.Builder
        openWifiDialog?.setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                mCurrentVM.openSettingWifi(WIFI_REQUEST_CODE)
            }

            override fun onCancel(dialog: BaseDialog?) {
                finish()
            }
        })
        openWifiDialog?.show()
    }

    private fun getWifiName(): String {
        val wifiInfo = wifiManager.connectionInfo
        // The SSID is reported in quotes, so "\"Office\"" becomes Office; with no connection info
        // or an empty SSID the result is an empty string, which never matches a device network.
        val currentWifiName = if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.ssid)) {
            wifiInfo.ssid.replace("\"", "")
        } else {
            ""
        }
        Log.d("anality", "当前wifi: $currentWifiName")
        return currentWifiName
    }

    override fun onDestroy() {
        // Unregisters the ViewModel receiver added in registerWifiInfo before the base class tears
        // down.
        mCurrentVM.unregisterReceiver(mContext)
        super.onDestroy()
    }
}
