/*
 * Runs the main screen for a device reached over Wi-Fi and guards every device action behind
 * connection and update checks. Each onStart runs a chain: location permission request, then a GPS
 * check, then a Wi-Fi check, and each failed step shows a blocking dialog whose settings shortcut
 * leads back into the chain through onActivityResult. A menu tap needs device info with a
 * non-empty serial; it records the target in selectType and calls requestIsUpdate(true). The
 * deviceBean observer reads selectType on each non-null value, opens the chosen screen or the
 * update dialog, and resets it to 0.
 */
package com.zallavia.local.ui.wifimain.kc541

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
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
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.protocolmanager.ProtocolUpdateActivity
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import com.zallavia.local.ui.wifimain.kc541.module.KC541WifiMainVm
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.role.RoleUtil

@Route(path = RouteMrg.WIFI_MAIN_KC541)
class KC541WifiMainActivity : LocalVmActivity<KC541WifiMainVm>() {
    /**
     * Each dialog is built on first use and kept, so later calls only show it again and onDestroy
     * can dismiss it.
     */
    var wifiDialog: BaseDialog? = null
    var gpsDialog: BaseDialog? = null
    var updateDialog: BaseDialog? = null
    var protocolDialog: BaseDialog? = null

    /**
     * The two request codes go to the VM's settings openers, and onActivityResult matches them to
     * restart the check chain. The TYPE_ values are only stored in selectType, where 0 means no
     * pending target.
     */
    val GPS_REQUEST_CODE = 16
    val WIFI_REQUEST_CODE = 17
    val TYPE_SETTING_WIFI = 18
    val TYPE_PROJECT_SETTING = 19
    val TYPE_DEVICE_ADDRESS = 20
    val TYPE_CHANGE_USER_PASSWORD = 21
    val TYPE_CLOUD_CONFIGE = 22
    val TYPE_SYSTEM_MODE = 23
    val TYPE_MQTT_SETTING = 24


    /**
     * Views are looked up by id on first access, and the nullable types let the safe calls below
     * skip any id the layout lacks.
     */
    val tvSn: TextView? by lazy {
        findViewById(R.id.tvSn)
    }
    val tvVersion: TextView? by lazy {
        findViewById(R.id.tvVersion)
    }
    val ivLoading: ImageView? by lazy {
        findViewById(R.id.ivLoading)
    }
    val llFunction2: LinearLayout? by lazy {
        findViewById(R.id.llFunction2)
    }
    val llSetAddress: LinearLayout? by lazy {
        findViewById(R.id.llSetAddress)
    }
    val vSystemMode: View? by lazy {
        findViewById(R.id.v_system_mode)
    }
    val llSystemMode: LinearLayout? by lazy {
        findViewById(R.id.ll_system_mode)
    }
    val tvSystemMode: TextView? by lazy {
        findViewById(R.id.tv_system_mode)
    }
    val vProjectSetting: View? by lazy {
        findViewById(R.id.vProjectSetting)
    }
    val llProjectSetting: LinearLayout? by lazy {
        findViewById(R.id.llProjectSetting)
    }
    val vCloudConfige: View? by lazy {
        findViewById(R.id.vCloudConfige)
    }
    val llCloudConfige: LinearLayout? by lazy {
        findViewById(R.id.llCloudConfige)
    }
    val vMqttSetting: View? by lazy {
        findViewById(R.id.v_mqtt_setting)
    }
    val llMqttSetting: LinearLayout? by lazy {
        findViewById(R.id.ll_mqtt_setting)
    }

    /**
     * Holds the pending navigation target. onClick sets it and the deviceBean observer consumes
     * it.
     */
    var selectType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_main_kc541
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        setOnClickListener(
            R.id.llSystemDetail, R.id.llSetAddress, R.id.ll_system_mode,
            R.id.llProjectSetting, R.id.llCloudConfige,R.id.ll_mqtt_setting,
            R.id.llSettingWifi, R.id.llChangePassword
        )
        // For the user role the function row, address, project setting and cloud config entries
        // are hidden, along with their divider views.
        if (RoleUtil.isUser()) {
            llFunction2?.visibility = View.GONE
            llSetAddress?.visibility = View.GONE
            vProjectSetting?.visibility = View.GONE
            llProjectSetting?.visibility = View.GONE
            vCloudConfige?.visibility = View.GONE
            llCloudConfige?.visibility = View.GONE
        }
    }

    /**
     * Both the toolbar's left button and the back key log out after the default handling.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        LoginUtil.loginExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LoginUtil.loginExit()
    }

    override fun onClick(view: View) {
        // Every row, including system detail, is refused with a toast until device info with a
        // non-empty serial exists.
        if (mCurrentVM.deviceBean.value == null || TextUtils.isEmpty(mCurrentVM.deviceBean.value!!.sn)) {
            toast(R.string.采集器信息_请连接采集器WiFi)
            return
        }
        when (view.id) {
            R.id.llSystemDetail -> {
                // System detail skips the update check and selectType, so it returns before
                // requestIsUpdate.
                mCurrentVM.requestSystemDetail()
                return
            }
            R.id.llProjectSetting -> {
                selectType = TYPE_PROJECT_SETTING
            }
            R.id.llSetAddress -> {
                selectType = TYPE_DEVICE_ADDRESS
            }
            R.id.llSettingWifi -> {
                selectType = TYPE_SETTING_WIFI
            }
            R.id.llChangePassword -> {
                selectType = TYPE_CHANGE_USER_PASSWORD
            }
            R.id.llCloudConfige -> {
                selectType = TYPE_CLOUD_CONFIGE
            }
            R.id.ll_system_mode -> {
                selectType = TYPE_SYSTEM_MODE
            }
            R.id.ll_mqtt_setting -> {
                selectType = TYPE_MQTT_SETTING
            }
        }
        // Navigation does not happen here: it waits for the deviceBean observer to see the stored
        // selectType.
        mCurrentVM.requestIsUpdate(true)
    }

    override fun onStart() {
        // Running the chain on every onStart rechecks permission, GPS and Wi-Fi each time the
        // screen comes back to the front.
        dealWifiPermission()
        super.onStart()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // The waiting dialog is hidden before the event is passed to the VM.
        hideDialog()
        mCurrentVM.dealWifiInfo(event)
    }

    private fun dealWifiPermission() {
        val permissons = ArrayList<String>().apply {
            add(Permission.ACCESS_FINE_LOCATION)
            add(Permission.ACCESS_COARSE_LOCATION)
        }
        XXPermissions.with(this).permission(permissons)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String?>, all: Boolean) {
                    // Only a full grant moves on to the GPS check. A partial grant shows the tip
                    // dialog, which asks again.
                    if (all) {
                        checkGpsEnable()
                    } else {
                        showPermissionTipDialog()
                    }
                }

                override fun onDenied(permissions: MutableList<String?>, never: Boolean) {
                    super.onDenied(permissions, never)
                    // The tip dialog is shown only when the denial is not permanent. With never
                    // true, only the base callback's onDenied runs.
                    if (!never) {
                        showPermissionTipDialog()
                    }
                }
            })
    }

    private fun checkGpsEnable() {
        // Wi-Fi is checked only once GPS is on. When GPS is off, the chain stops at the GPS
        // dialog.
        val gpsEnable = LocationUtils.isGpsEnabled(this)
        if (gpsEnable) {
            dismissGpsDialog()
            checkWifiAnble()
        } else {
            showGpsDialog()
        }
    }

    private fun checkWifiAnble() {
        val wifiEnabled = NetworkUtils.getWifiEnabled()
        if (wifiEnabled) {
            dismissWifiDialog()
        } else {
            showWifiDialog()
        }
    }

    /**
     * Shows the rotating loading indicator while no device info is available.
     */
    private fun showLoad() {
        // The indicator is skipped once device info exists, and a second call while it is visible
        // does not start another animation.
        if (mCurrentVM.deviceBean.value != null) {
            return
        }
        ivLoading?.let {
            if (it.visibility == View.VISIBLE) {
                return
            }
            it.visibility = View.VISIBLE
            // The rotation repeats without end until hideLoad cancels it. The rotator gets 25 dp
            // converted to pixels.
            YoYo.with(RotaionAnimator(ConvertUtils.dp2px(25f).toFloat()))
                .duration(2000L).repeat(YoYo.INFINITE).playOn(it)
        }
    }

    private fun dismissWifiDialog() {
        wifiDialog?.let {
            it.dismiss()
        }
    }

    private fun showWifiDialog() {
        // Confirm opens Wi-Fi settings with WIFI_REQUEST_CODE, so coming back reruns the chain.
        // Cancel closes the activity.
        if (wifiDialog == null) {
            wifiDialog = MessageDialog.Builder(this)
                .setMessage(R.string.采集器信息_请打开WIFI)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        mCurrentVM.openSettingWifi(WIFI_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        this@KC541WifiMainActivity.finish()
                    }

                }).create()
        }
        wifiDialog?.show()
    }

    private fun dismissGpsDialog() {
        gpsDialog?.let {
            it.dismiss()
        }
    }

    private fun showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = MessageDialog.Builder(this)
                .setMessage(R.string.请打开GPS开关)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    // Confirm does not dismiss this dialog; it stays up until checkGpsEnable sees
                    // GPS on after the settings screen returns.
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.openSettingGps(GPS_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        this@KC541WifiMainActivity.finish()
                    }

                }).create()
        }
        gpsDialog?.show()
    }

    private fun dismissUpdateDialog() {
        updateDialog?.let {
            it.dismiss()
        }
    }

    private fun showUpdateDialog() {
        if (updateDialog == null) {
            // There is no cancel button and confirm only dismisses, so the requested screen is not
            // opened. The row must be tapped again after the update.
            updateDialog = MessageDialog.Builder(this)
                .setMessage(R.string.采集器信息_设备正在升级中)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(null)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                }).create()
        }
        updateDialog?.show()
    }

    private fun showPermissionTipDialog() {
        // A new dialog is built on every call and is not stored in a field. Confirm asks for
        // permission again, so the prompt repeats until the permissions are granted or the user
        // cancels.
        MessageDialog.Builder(this)
            .setMessage(R.string.同意Wifi权限)
            .setConfirm(getString(R.string.弹窗_确定))
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setCancelable(false)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dealWifiPermission()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    this@KC541WifiMainActivity.finish()
                }

            }).show()
    }

    override fun initData() {
        // Messages are cast with as?, so a value of the wrong type reaches the dialog methods as
        // null.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> {
                    this.showDialog(it.message as? String)
                }
                "showProtocolTipDialog" -> {
                    this.showProtocolTipDialog(it.message as? Int)
                }
                "dismissWaitingDialog" -> {
                    this.hideDialog()
                }
            }
        }
        mCurrentVM.deviceBean.observe(this) {
            if (it != null) {
                // A null serial or version is shown as an empty string.
                tvSn?.text = it.sn ?: ""
                tvVersion?.text = it.version ?: ""
                // The first non-null device info stops the loading indicator.
                hideLoad()
                // Every branch follows one rule: if the device reports isUpdate, show the update
                // dialog and stay here; otherwise dismiss it and route. For example, selectType 19
                // with isUpdate false opens the engineering config screen.
                if (selectType == TYPE_SETTING_WIFI) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toWifiSetting()
                    }
                } else if (selectType == TYPE_PROJECT_SETTING) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toEngineeringConfig()
                    }
                } else if (selectType == TYPE_DEVICE_ADDRESS) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toDeviceAddressConfiguration()
                    }
                } else if (selectType == TYPE_CLOUD_CONFIGE) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toPlatformConfig()
                    }
                } else if (selectType == TYPE_SYSTEM_MODE) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toSystemModeKC541()
                    }
                } else if (selectType == TYPE_MQTT_SETTING) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toMQTTSetting()
                    }
                } else if (selectType == TYPE_CHANGE_USER_PASSWORD) {
                    if (it.isUpdate) {
                        showUpdateDialog()
                    } else {
                        dismissUpdateDialog()
                        RouteMrg.toChangeWifiPassword()
                    }
                }
                // Resetting here stops later device info values from navigating again without a
                // new tap.
                selectType = 0
            }
        }
        // The VM is initialised only after both observers are in place. After that the system mode
        // row is set up from the stored mode.
        mCurrentVM.initData()
        initSystemMode()
    }

    private fun initSystemMode() {
        // The system mode and MQTT rows are shown only in independent mode and only for roles
        // other than user.
        if (DeviceUtil.getSystemMode() == SystemModeType.INDEPENDENT_MODE && !RoleUtil.isUser()) {
            vSystemMode?.visibility = View.VISIBLE
            llSystemMode?.visibility = View.VISIBLE
            vMqttSetting?.visibility = View.VISIBLE
            llMqttSetting?.visibility = View.VISIBLE
        }
        val systemMode = DeviceUtil.getSystemMode()
        // The label is set for the three known modes whatever the role; any other mode leaves its
        // text unchanged.
        if (systemMode == SystemModeType.MULTI_MODE) {
            tvSystemMode?.text = getString(R.string.多机)
        } else if (systemMode == SystemModeType.SINGLE_MODE) {
            tvSystemMode?.text = getString(R.string.单机)
        } else if (systemMode == SystemModeType.INDEPENDENT_MODE) {
            tvSystemMode?.text = getString(R.string.独立主机)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from either settings screen restarts the chain from the permission request, so
        // GPS and Wi-Fi are checked again.
        if (requestCode == GPS_REQUEST_CODE || requestCode == WIFI_REQUEST_CODE) {
            dealWifiPermission()
        }
    }

    private fun showProtocolTipDialog(code: Int?) {
        // A null code is turned into -1 before the tip text is looked up.
        val protocolTip = ProtocolUtil.getNotProtocolTip(code ?: -1)
        // Any earlier protocol dialog is dismissed before the new one replaces it in the field, so
        // only one is shown.
        protocolDialog?.let {
            it.dismiss()
        }
        val builder = MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(protocolTip)
            .setConfirm(getString(R.string.前往更新))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48)
            ).setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Confirm logs out, exits the login, leaves the network and then opens the
                    // protocol update screen. Cancel does nothing in the listener.
                    LoginUtil.loginExit()
                    this@KC541WifiMainActivity.exitLogin(true)
                    exitNetwork()
                    ActivityUtils.startActivity(ProtocolUpdateActivity::class.java)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
        // The alignment is set on the builder's message view before create, and it makes the tip
        // text left-aligned.
        builder.messageView1?.gravity = Gravity.LEFT
        protocolDialog = builder.create()
        protocolDialog?.show()
    }

    private fun dismissProtocolTipDialog() {
        protocolDialog?.dismiss()
    }

    override fun onDestroy() {
        // All stored dialogs are dismissed and the animation stopped before the activity is torn
        // down. The permission tip dialog is not stored, so it is not covered here.
        dismissGpsDialog()
        dismissWifiDialog()
        dismissUpdateDialog()
        dismissProtocolTipDialog()
        hideLoad()
        super.onDestroy()
    }

    private fun hideLoad() {
        // The view's animation is cancelled and reset before the view is hidden.
        ivLoading?.animation?.cancel()
        ivLoading?.animation?.reset()
        ivLoading?.visibility = View.GONE
    }
}
