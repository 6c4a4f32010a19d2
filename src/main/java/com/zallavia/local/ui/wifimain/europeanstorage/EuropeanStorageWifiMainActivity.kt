/*
 * Main screen for a collector reached over its Wi-Fi: it shows the device serial number and
 * version and opens the collector's setting screens. Each time the activity starts it runs one
 * check chain: location permission, then GPS, then Wi-Fi. A blocking dialog appears at the first
 * step that fails, and coming back from the system settings starts the chain again. A tap on a
 * setting row only records the chosen target in selectType and asks the ViewModel to refresh. The
 * deviceBean observer then opens that screen, unless the device reports it is upgrading, and
 * resets selectType to 0. The ViewModel also drives the waiting dialog and the protocol-update
 * prompt through string-keyed actions.
 */
package com.zallavia.local.ui.wifimain.europeanstorage

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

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
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.wifimain.kc541.module.KC541WifiMainVm
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.role.RoleUtil

/**
 * Registered as an ARouter destination under RouteMrg.WIFI_MAIN_EUROPEANSTORAGE and backed by
 * KC541WifiMainVm, which supplies deviceBean and mAction.
 */
@Route(path = RouteMrg.WIFI_MAIN_EUROPEANSTORAGE)
class EuropeanStorageWifiMainActivity : LocalVmActivity<KC541WifiMainVm>() {

    /**
     * Request codes handed to the ViewModel when it opens the GPS or Wi-Fi settings;
     * onActivityResult matches either one and restarts the permission chain.
     */
    val GPS_REQUEST_CODE = 16
    val WIFI_REQUEST_CODE = 17

    /**
     * Pending-destination values stored in selectType and matched by the deviceBean observer; 0 is
     * not among them and means nothing is pending.
     */
    val TYPE_SETTING_WIFI = 18
    val TYPE_PROJECT_SETTING = 19
    val TYPE_DEVICE_ADDRESS = 20
    val TYPE_CHANGE_USER_PASSWORD = 21
    val TYPE_CLOUD_CONFIGE = 22
    val TYPE_NETWORK_SETTING = 23
    val TYPE_MQTT_SETTING = 24
    val TYPE_DEVICE_LIST = 25
    val TYPE_DEVICE_UPGRADE = 32

    /**
     * Dialogs kept so they can be dismissed later and, for the Wi-Fi, GPS and update dialogs,
     * built once and then reused; onDestroy dismisses all four.
     */
    var wifiDialog: BaseDialog? = null
    var gpsDialog: BaseDialog? = null
    var updateDialog: BaseDialog? = null
    var protocolDialog: BaseDialog? = null

    /**
     * Lazy nullable lookups, so every use goes through ?. and does nothing if the layout lacks
     * that id.
     */
    val tvSn by lazy { findViewById<TextView?>(R.id.tvSn) }
    val tvVersion by lazy { findViewById<TextView?>(R.id.tvVersion) }
    val ivLoading by lazy { findViewById<ImageView?>(R.id.ivLoading) }

    val llFunction2 by lazy { findViewById<LinearLayout?>(R.id.llFunction2) }
    val llSetAddress by lazy { findViewById<LinearLayout?>(R.id.llSetAddress) }

    val vProjectSetting by lazy { findViewById<View?>(R.id.vProjectSetting) }
    val llProjectSetting by lazy { findViewById<LinearLayout?>(R.id.llProjectSetting) }

    val vCloudConfige by lazy { findViewById<View?>(R.id.vCloudConfige) }
    val llCloudConfige by lazy { findViewById<LinearLayout?>(R.id.llCloudConfige) }

    val vNetworkSetting by lazy { findViewById<View?>(R.id.vNetworkSetting) }
    val llNetworkSetting by lazy { findViewById<LinearLayout?>(R.id.llNetworkSetting) }

    val vMQTTSetting by lazy { findViewById<View?>(R.id.vMQTTSetting) }
    val llMQTTSetting by lazy { findViewById<LinearLayout?>(R.id.llMQTTSetting) }

    val vDeviceUpgrade by lazy { findViewById<View?>(R.id.vDeviceUpgrade) }
    val llDeviceUpgrade by lazy { findViewById<LinearLayout?>(R.id.llDeviceUpgrade) }

    /**
     * Written by onClick and read once by the deviceBean observer, which sets it back to 0
     * whichever branch it takes.
     */
    var selectType = 0

    override fun initView() {
        getStatusBarConfig().statusBarDarkFont(false).init()
        // All nine rows go to onClick, which first checks that a device is connected.
        setOnClickListener(
            R.id.llSystemDetail,
            R.id.llSetAddress,
            R.id.llProjectSetting,
            R.id.llCloudConfige,
            R.id.llSettingWifi,
            R.id.llChangePassword,
            R.id.llNetworkSetting,
            R.id.llMQTTSetting,
            R.id.llDeviceUpgrade
        )

        // 普通用户隐藏工程相关的设置入口
        if(RoleUtil.isUser()){
            // Hiding the v* views with their rows also hides the separators, so no stray dividers
            // remain once the engineering entries are gone.
            llFunction2?.visibility = View.GONE
            llSetAddress?.visibility = View.GONE
            vProjectSetting?.visibility = View.GONE
            llProjectSetting?.visibility = View.GONE
            vCloudConfige?.visibility = View.GONE
            llCloudConfige?.visibility = View.GONE
            vNetworkSetting?.visibility = View.GONE
            llNetworkSetting?.visibility = View.GONE
            vMQTTSetting?.visibility = View.GONE
            llMQTTSetting?.visibility = View.GONE
            vDeviceUpgrade?.visibility = View.GONE
            llDeviceUpgrade?.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_main_european_storage
    }

    /**
     * Leaving through the title bar also ends the login session, the same as the back key below.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        LoginUtil.loginExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LoginUtil.loginExit()
    }

    override fun onClick(v: View) {
        // Without a device serial number, a tap only shows a toast; selectType stays unchanged and
        // no refresh is requested.
        if (mCurrentVM.deviceBean.value == null || TextUtils.isEmpty(mCurrentVM.deviceBean.value!!.sn)) { // 如果没有连接上设备, 不允许跳转到配置界面
            toast(R.string.采集器信息_请连接采集器WiFi)
            return
        }
        // An id not listed here leaves selectType as it is; with 0, the refresh below only updates
        // the displayed text.
        when (v.id) {
            R.id.llSystemDetail -> {
                selectType = TYPE_DEVICE_LIST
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

            R.id.llNetworkSetting -> {
                selectType = TYPE_NETWORK_SETTING
            }

            R.id.llMQTTSetting -> {
                selectType = TYPE_MQTT_SETTING
            }
            R.id.llDeviceUpgrade -> {
                selectType = TYPE_DEVICE_UPGRADE
            }
        }
        // Navigation does not happen here. The refreshed deviceBean reaches the observer in
        // initData, which reads selectType, so selectType must be set before this call.
        mCurrentVM.requestIsUpdate(true)
    }

    /**
     * Runs before super.onStart on every start, so coming back from any screen checks permission,
     * GPS and Wi-Fi again.
     */
    override fun onStart() {
        dealWifiPermission() // 检查权限,并且在权限dialog消失后检查各个事件
        super.onStart()
    }

    override fun dealLocalInfo(event: LocalEventBean){
        // Closes the waiting dialog before the ViewModel handles the event, which may publish a
        // new deviceBean.
        hideDialog()
        mCurrentVM.dealWifiInfo(event)
    }

    /**
     * 获取WIFI权限
     */
    private fun dealWifiPermission() {
        // The method's own doc calls this the Wi-Fi permission; only the fine and coarse location
        // permissions are requested.
        val permissions: MutableList<String> = ArrayList()
        permissions.add(Permission.ACCESS_FINE_LOCATION)
        permissions.add(Permission.ACCESS_COARSE_LOCATION)
        XXPermissions.with(this@EuropeanStorageWifiMainActivity)
            .permission(permissions)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // Only a full grant moves on to the GPS check; a partial grant shows the tip
                    // dialog, whose confirm asks again.
                    if (all) {
                        checkGpsEnable()
                    } else {
                        showPermissionTipDialog()
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    super.onDenied(permissions, never)
                    // A permanent denial gets no tip dialog here; only the base callback's
                    // handling runs.
                    if (!never) {
                        showPermissionTipDialog()
                    }
                }
            })
    }

    /**
     * GPS is checked before Wi-Fi, so the Wi-Fi dialog cannot appear while GPS is off.
     */
    private fun checkGpsEnable() {
        if (LocationUtils.isGpsEnabled(this@EuropeanStorageWifiMainActivity)) {
            dismissGpsDialog()
            checkWifiAnble()
        } else {
            showGpsDialog()
        }
    }

    private fun checkWifiAnble() {
        if (NetworkUtils.getWifiEnabled()) {
            dismissWifiDialog()
        } else {
            showWifiDialog()
        }
    }

    /**
     * Returns at once if device data already exists or the spinner is already visible, so a second
     * infinite rotation is never started on the same view; the spinner turns a full cycle every
     * 2000 ms.
     */
    private fun showLoad() {
        if (mCurrentVM.deviceBean.value != null) return

        ivLoading?.let {
            if (it.visibility == View.VISIBLE) return
            it.visibility = View.VISIBLE
            YoYo.with(RotaionAnimator(ConvertUtils.dp2px(25f).toFloat()))
                .duration(2000).repeat(YoYo.INFINITE).playOn(it)
        }
    }

    private fun dismissWifiDialog() {
        if (null != wifiDialog) {
            wifiDialog!!.dismiss()
        }
    }

    /**
     * Built once and cached. The dialog cannot be cancelled by back or an outside touch, so the
     * user must either open the Wi-Fi settings or leave.
     */
    private fun showWifiDialog() {
        if (null == wifiDialog) {
            wifiDialog = MessageDialog.Builder(this@EuropeanStorageWifiMainActivity)
                .setMessage(R.string.采集器信息_请打开WIFI)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    // Dismissed before the settings open; when the user returns, onStart or
                    // onActivityResult runs the chain again and shows the dialog again if Wi-Fi is
                    // still off.
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        mCurrentVM.openSettingWifi(WIFI_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        finish()
                    }
                })
                .create()
        }
        wifiDialog?.show()
    }

    private fun dismissGpsDialog() {
        if (null != gpsDialog) {
            gpsDialog!!.dismiss()
        }
    }

    /**
     * Neither button dismisses this dialog; it stays up until a later checkGpsEnable finds GPS on
     * and calls dismissGpsDialog.
     */
    private fun showGpsDialog() {
        if (null == gpsDialog) {
            gpsDialog = MessageDialog.Builder(this@EuropeanStorageWifiMainActivity)
                .setMessage(R.string.请打开GPS开关)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.openSettingGps(GPS_REQUEST_CODE)
                    }

                    // Cancel closes the activity, since the screen cannot work without GPS.
                    override fun onCancel(dialog: BaseDialog?) {
                        finish()
                    }
                })
                .create()
        }
        gpsDialog?.show()
    }

    private fun dismissUpdateDialog() {
        if (null != updateDialog) {
            updateDialog!!.dismiss()
        }
    }

    /**
     * Information only: there is no cancel button and both callbacks are empty, so the dialog
     * closes through its own handling, through a later observer pass that finds isUpdate false, or
     * in onDestroy.
     */
    private fun showUpdateDialog() {
        if (null == updateDialog) {
            updateDialog = MessageDialog.Builder(this@EuropeanStorageWifiMainActivity)
                .setMessage(R.string.采集器信息_设备正在升级中)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(null)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {}

                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .create()
        }
        updateDialog?.show()
    }

    /**
     * A new dialog is built on each call and not stored. Confirm requests the permissions again,
     * so the prompt repeats until they are granted or the user cancels and the activity finishes.
     */
    private fun showPermissionTipDialog() {
        MessageDialog.Builder(this@EuropeanStorageWifiMainActivity)
            .setMessage(R.string.同意Wifi权限)
            .setConfirm(getString(R.string.弹窗_确定))
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setCancelable(false)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dealWifiPermission()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    finish()
                }
            }).show()
    }

    override fun initData() {
        // Actions are matched by plain string; any other action value is ignored.
        mCurrentVM.mAction.observe(this, Observer { action: SelectModeAction ->
            when (action.action) {
                "showWaitingDialog" -> {
                    showDialog()
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

                "showProtocolTipDialog" -> {
                    // A message that is not an Int becomes null, which showProtocolTipDialog turns
                    // into -1.
                    showProtocolTipDialog(action.message as? Int)
                }
            }
        })

        // Null emissions are skipped entirely, so they neither update the text nor consume a
        // pending selectType.
        mCurrentVM.deviceBean.observe(this){
            if(it != null){
                tvSn?.text = it.sn ?: ""
                tvVersion?.text = it.version ?: ""
                // Device data has arrived, so the loading spinner is stopped and hidden.
                hideLoad()
                // Every branch follows the same rule: if the device reports isUpdate, show the
                // upgrading dialog and stay; otherwise close that dialog and route. For example,
                // tapping llNetworkSetting sets 23, and a reply with isUpdate false opens
                // RouteMrg.toNetworkSetting().
                if(selectType == TYPE_SETTING_WIFI){ // 连接Wifi设置
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toWifiSetting()
                    }
                }else if(selectType == TYPE_PROJECT_SETTING){ // 工程设置
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toEngineeringConfig()
                    }
                }else if(selectType == TYPE_DEVICE_ADDRESS){ // 设备位置配置
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toDeviceAddressConfiguration()
                    }
                }else if(selectType == TYPE_CLOUD_CONFIGE){ // 运维云配置
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toPlatformConfig()
                    }
                }else if(selectType == TYPE_NETWORK_SETTING){ // 网络设置
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toNetworkSetting()
                    }
                }else if(selectType == TYPE_MQTT_SETTING){ // MQTT 设置
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toMQTTSetting()
                    }
                }else if(selectType == TYPE_DEVICE_LIST){ // 设备列表
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toDeviceListEuropeanStorage()
                    }
                }else if(selectType == TYPE_DEVICE_UPGRADE){ // 设备升级
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toDeviceUpgradeTypeKC541()
                    }
                }else if(selectType == TYPE_CHANGE_USER_PASSWORD){ // 修改密码
                    if(it.isUpdate){ // 如果正在升级中, 不允许跳转
                        showUpdateDialog()
                    }else{
                        dismissUpdateDialog()
                        RouteMrg.toChangeWifiPassword()
                    }
                }
                // Reset even when the upgrade dialog blocked the jump, so later emissions, such as
                // those from dealWifiInfo, only refresh the text and the user must tap again to
                // retry.
                selectType = 0
            }
        }
        // Runs after both observers are attached, so whatever the ViewModel publishes while
        // loading is handled here.
        mCurrentVM.initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored: returning from either settings screen simply restarts the
        // whole check chain, which then finds out for itself whether GPS or Wi-Fi is now on.
        if (requestCode == GPS_REQUEST_CODE || requestCode == WIFI_REQUEST_CODE) {
            dealWifiPermission()
        }
    }

    private fun showProtocolTipDialog(code: Int?) {
        // A null code is passed on as -1.
        val protocolStrId = ProtocolUtil.getNotProtocolTip(code?:-1)
        // Any earlier protocol dialog is closed and replaced, so at most one tracked instance is
        // shown.
        if (null != protocolDialog) protocolDialog!!.dismiss()
        protocolDialog = MessageDialog.Builder(this@EuropeanStorageWifiMainActivity)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(protocolStrId)
            .setConfirm(getString(R.string.前往更新))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                // Confirm ends the login, calls exitLogin(true) and exitNetwork, then opens
                // ProtocolUpdateActivity; this dialog is not dismissed here.
                override fun onConfirm(dialog: BaseDialog?) {
                    LoginUtil.loginExit()
                    exitLogin(true)
                    exitNetwork()
                    ActivityUtils.startActivity(ProtocolUpdateActivity::class.java)
                }

                override fun onCancel(dialog: BaseDialog?) {}
            })
            .apply { messageView1?.gravity = Gravity.LEFT }
            .create()
        protocolDialog?.show()
    }

    private fun dismissProtocolTipDialog() {
        protocolDialog?.dismiss()
    }

    override fun onDestroy() {
        // Closes every tracked dialog and stops the spinner before the activity goes away, so no
        // dialog window outlives it.
        dismissGpsDialog()
        dismissWifiDialog()
        dismissUpdateDialog()
        dismissProtocolTipDialog()
        hideLoad()
        super.onDestroy()
    }

    private fun hideLoad() {
        // Cancels and resets any animation attached to the view before hiding it.
        ivLoading?.animation?.cancel()
        ivLoading?.animation?.reset()
        ivLoading?.visibility = View.GONE
    }
}
