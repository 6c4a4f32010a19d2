/*
 * Runs the main menu shown after a local login over a collector's Wi-Fi. initView shows menu rows
 * according to encryption mode, role, hardware type and the Wi-Fi name. onClick opens sub-screens
 * only once the view model's deviceBean has a non-empty sn. Every onStart runs a chain: location
 * permission, then GPS enabled, then Wi-Fi enabled. Its dialogs either rerun the chain, open
 * system settings (whose results reenter the chain through onActivityResult) or finish the
 * activity. initData observes the view model's actions and device info, and onResume asks for the
 * device info again.
 */
package com.zallavia.local.ui.wifimain

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.zallavia.local.ui.login.ResetPasswordLocalActivity
import com.zallavia.local.ui.login.bean.BaseLoginResponseBean
import com.zallavia.local.ui.login.module.LocalLoginVm
import com.zallavia.local.ui.wifimain.module.WifiMainVm
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.main.util.ClickUtil

/**
 * Registered under RouteMrg.WIFI_MAIN for ARouter navigation. mCurrentVM is a WifiMainVm, which
 * supplies deviceBean, mAction and the settings intents.
 */
@Route(path = RouteMrg.WIFI_MAIN)
class WifiMainActivity : LocalVmActivity<WifiMainVm>() {
    override fun getLayoutId() = R.layout.activity_wifi_main
    /**
     * Each view is looked up on first access, so it must not be read before the layout from
     * getLayoutId is set. Rows come as a separator View (v prefix) and a LinearLayout row (ll
     * prefix), and initView toggles them together.
     */
    val tvSn by lazy { findViewById<TextView>(R.id.tvSn) }
    val tvVersion by lazy { findViewById<TextView>(R.id.tvVersion) }
    val ivLoading by lazy { findViewById<ImageView>(R.id.ivLoading) }
    val vCollectUpgrade by lazy { findViewById<View>(R.id.vCollectUpgrade) }
    val llCollectUpgrade by lazy { findViewById<LinearLayout>(R.id.llCollectUpgrade) }
    val vChangeWifiPassword by lazy { findViewById<View>(R.id.vChangeWifiPassword) }
    val llChangeWifiPassword by lazy { findViewById<LinearLayout>(R.id.llChangeWifiPassword) }
    val vEngineeringOption by lazy { findViewById<View>(R.id.vEngineeringOption) }
    val llEngineeringOption by lazy { findViewById<LinearLayout>(R.id.llEngineeringOption) }
    val vServerParameters by lazy { findViewById<View>(R.id.vServerParameters) }
    val llServerParameters by lazy { findViewById<LinearLayout>(R.id.llServerParameters) }
    val vSerialPortConfiguration by lazy { findViewById<View>(R.id.vSerialPortConfiguration) }
    val llSerialPortConfiguration by lazy { findViewById<LinearLayout>(R.id.llSerialPortConfiguration) }
    val vAPNParameters by lazy { findViewById<View>(R.id.vAPNParameters) }
    val llAPNParameters by lazy { findViewById<LinearLayout>(R.id.llAPNParameters) }
    /**
     * Each dialog is built on its first show and reused afterwards. It stays null until then,
     * which the dismiss methods check, and onDestroy dismisses all three.
     */
    var gpsDialog: BaseDialog? = null
    var wifiDialog: BaseDialog? = null
    var updateDialog: BaseDialog? = null

    /**
     * These are passed to the view model when it opens GPS or Wi-Fi settings and are matched again
     * in onActivityResult. Both lead back to dealWifiPermission.
     */
    val GPS_REQUEST_CODE = 0x0010
    val WIFI_REQUEST_CODE = 0x0011

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        // Only in encryption mode: collector upgrade appears for any role where isUser is false,
        // and engineering options appear for every role. Server and serial port rows appear for
        // manufacturers, plus APN when hwType equals 1. Outside encryption mode this block makes
        // nothing visible.
        if (ModelUtil.encryptionMode) {
            if (!RoleUtil.isUser()) {
                //高级权限才显示
                vCollectUpgrade?.visibility = View.VISIBLE
                llCollectUpgrade?.visibility = View.VISIBLE
            }

            //工程选项
            vEngineeringOption?.visibility = View.VISIBLE
            llEngineeringOption?.visibility = View.VISIBLE
            if (RoleUtil.isManufacturer()) {
                vServerParameters?.visibility = View.VISIBLE
                llServerParameters?.visibility = View.VISIBLE

                vSerialPortConfiguration?.visibility = View.VISIBLE
                llSerialPortConfiguration?.visibility = View.VISIBLE
                // With no deviceBean the comparison is false, so APN stays as laid out.
                if (DeviceUtil.deviceBean?.hwType == 1) {
                    vAPNParameters?.visibility = View.VISIBLE
                    llAPNParameters?.visibility = View.VISIBLE
                }
            }
        }

        val wifiName = WifiDeviceUtil.getWifiName(mContext)
        // An SSID starting with "SN" enables the Wi-Fi password row. It shows only the upgrade
        // separator, not the upgrade row.
        if (wifiName.startsWith("SN")) {
            //修改wifi密码 只有SN开头的采集器   可以修改无线密码
            vChangeWifiPassword?.visibility = View.VISIBLE
            llChangeWifiPassword?.visibility = View.VISIBLE
            vCollectUpgrade?.visibility = View.VISIBLE
            // Example: encryption mode with a user role leaves the upgrade row gone and the
            // engineering row visible. In that case the password separator is hidden even though
            // vCollectUpgrade was just shown.
            if (llEngineeringOption?.visibility == View.VISIBLE) {
                //采集器升级隐藏时不显示修改wifi密码的分隔线
                if (llCollectUpgrade?.visibility == View.GONE) {
                    vChangeWifiPassword?.visibility = View.GONE
                }
            }
        }

        //采集器升级
        ClickUtil.applySingleDebouncing(llCollectUpgrade) {
            // This row is not in the setOnClickListener list, so its click skips onClick's
            // serial-number check.
            RouteMrg.toCollectUpgrade()
        }

        // Every id here routes to onClick, which first requires a connected collector.
        setOnClickListener(
            R.id.llLookDevice,
            R.id.llSetAddress,
            R.id.llSettingWifi,
            R.id.llChangePassword,
            R.id.llChangeWifiPassword,
            R.id.llEngineeringOption,
            R.id.llServerParameters,
            R.id.llSerialPortConfiguration,
            R.id.llAPNParameters
        )
    }

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        // Leaving through the title bar's left button also logs out.
        LoginUtil.loginExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super runs first, so logout follows the normal back handling.
        LoginUtil.loginExit()
    }

    override fun onClick(view: View) {
        // TextUtils.isEmpty treats a null sn as empty. So a missing bean or missing serial number
        // only shows the toast, and no screen opens.
        if (mCurrentVM.deviceBean.value == null || TextUtils.isEmpty(mCurrentVM.deviceBean.value?.sn)) {
            toast(R.string.采集器信息_请连接采集器WiFi)
            return
        }
        when (view.id) {
            R.id.llLookDevice -> {
                //查看设备
                RouteMrg.toDeviceList()
            }

            R.id.llSetAddress -> {
                //本地关机
                RouteMrg.toLocalDCAC()
            }

            R.id.llSettingWifi -> {
                //设置搜索wifi
                RouteMrg.toWifiSetting()
            }

            R.id.llChangePassword -> {
                //修改业主密码，本机已绑定时可重置
                LocalLoginVm().also { vm ->
                    vm.mAction.observe(this) {
                        // A fresh LocalLoginVm is created and observed on every click. The reset
                        // screen opens only for the "checkPhoneid" action. isReset is true only
                        // when msg is a BaseLoginResponseBean with err_code 0; any other msg gives
                        // null, which is not 0, so it is false.
                        if (it.action == "checkPhoneid") startActivity(Intent(mContext, ResetPasswordLocalActivity::class.java)
                            .putExtra("isReset", (it.msg as? BaseLoginResponseBean)?.err_code == 0))
                    }
                }.checkphoneid(this, this)
            }

            R.id.llChangeWifiPassword -> {
                //修改密码
                RouteMrg.toChangeWifiPassword()
            }

            R.id.llEngineeringOption -> {
                //工程选项
                RouteMrg.toEngineeringOption()
            }

            R.id.llServerParameters -> {
                //服务器参数配置
                RouteMrg.toServerParameter()
            }

            R.id.llSerialPortConfiguration -> {
                //串口配置
                RouteMrg.toSerialPortConfiguration()
            }

            R.id.llAPNParameters -> {
                //APN 设置
                RouteMrg.toApnParameter()
            }

            else -> {}
        }
    }

    override fun onStart() {
        // The chain runs before super.onStart, on every start, including returns from settings or
        // sub-screens.
        dealWifiPermission()
        super.onStart()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // The waiting dialog is closed before the event is handed to the view model, so it does
        // not stay open while the Wi-Fi info is processed.
        hideDialog()
        mCurrentVM.dealWifiInfo(event)
    }


    /**
     * Even when both location permissions are already granted, the request path still runs,
     * because its onGranted callback is what continues to the GPS check. Without the grant, an
     * explanation dialog comes first.
     */
    private fun dealWifiPermission() {
        val permissions: MutableList<String> = ArrayList()
        permissions.add(Permission.ACCESS_FINE_LOCATION)
        permissions.add(Permission.ACCESS_COARSE_LOCATION)
        // 检查定位权限是否有
        if (XXPermissions.isGranted(mContext, permissions)) {
            applyLocationPermission()
            return
        }
        showLocationPermissionTipDialog()
    }

    private fun applyLocationPermission() {
        val permissions: MutableList<String> = ArrayList()
        permissions.add(Permission.ACCESS_FINE_LOCATION)
        permissions.add(Permission.ACCESS_COARSE_LOCATION)
        XXPermissions.with(this).permission(permissions)
            .request(object : PermissionCallback() {
                // all is false on a partial grant. Then the tip dialog asks again, and the GPS
                // check is not reached.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        // 检查GPS是否启用
                        checkGpsEnable()
                    } else {
                        showPermissionTipDialog()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    super.onDenied(permissions, never)
                    // When never is true, this override adds nothing beyond super.onDenied.
                    if (!never) {
                        showPermissionTipDialog()
                    }
                }
            })
    }
    /**
     * Built anew on each call and not cached. It cannot be dismissed by back, so the user must
     * confirm (request) or cancel (tip dialog).
     */
    private fun showLocationPermissionTipDialog() {

        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.定位附近设备权限使用说明))
            .setMessage(getString(R.string.用于连接蓝牙连接wifi创建电站等场景))
            .setCancelable(false).setConfirm(getString(R.string.弹窗_确定))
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


    /**
     * GPS on closes any open GPS dialog and moves to the Wi-Fi check. GPS off stops the chain at
     * the GPS dialog.
     */
    private fun checkGpsEnable() {
        if (LocationUtils.isGpsEnabled(this)) {
            dismissGpsDialog()
            checkWifiAnble()
        } else {
            showGpsDialog()
        }
    }

    private fun checkWifiAnble() {
        // This is the last step of the chain. With Wi-Fi on, nothing further runs here beyond
        // closing the dialog.
        if (NetworkUtils.getWifiEnabled()) {
            dismissWifiDialog()
        } else {
            showWifiDialog()
        }
    }

    private fun showLoad() {
        if (mCurrentVM.deviceBean.value != null) return
        ivLoading?.let {
            if (it.visibility == View.VISIBLE) {
                return
            }
            it.visibility = View.VISIBLE
            YoYo.with(RotaionAnimator(ConvertUtils.dp2px(25f).toFloat()))
                .duration(2000)
                .repeat(YoYo.INFINITE)
                .playOn(it)
        }
    }


    private fun dismissWifiDialog() {
        if (wifiDialog == null) return
        wifiDialog?.dismiss()
    }

    private fun showWifiDialog() {
        if (wifiDialog == null) {
            // Neither back nor an outside touch closes it. Confirm dismisses it and opens Wi-Fi
            // settings with WIFI_REQUEST_CODE; cancel finishes the activity.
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
                        finish()
                    }
                })
                .create()
        }
        wifiDialog?.show()
    }

    private fun dismissGpsDialog() {
        if (gpsDialog == null) return
        gpsDialog?.dismiss()
    }

    private fun showGpsDialog() {
        if (gpsDialog == null) {
            // Confirm opens GPS settings without dismissing this dialog. It is closed by
            // dismissGpsDialog once checkGpsEnable finds GPS enabled again.
            gpsDialog = MessageDialog.Builder(this)
                .setMessage(R.string.请打开GPS开关)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setCancelable(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.openSettingGps(GPS_REQUEST_CODE)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        finish()
                    }
                })
                .create()
        }
        gpsDialog?.show()
    }


    private fun dismissUpdateDialog() {
        if (updateDialog == null) return
        updateDialog?.dismiss()
    }

    private fun showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = MessageDialog.Builder(this)
                .setMessage(R.string.采集器信息_设备正在升级中)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(null)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                //升级dialog点击关闭
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                        finish()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .create()
        }
        updateDialog?.show()
    }

    private fun showPermissionTipDialog() {
        // Only a confirm label is set here. Confirm restarts the whole chain from
        // dealWifiPermission, and cancel finishes the activity.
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
                    finish()
                }
            })
            .show()
    }

    override fun initData() {
        // Only the two waiting-dialog actions are handled; other action strings are ignored.
        mCurrentVM.mAction.observe(this, {
            when (it.action) {
                "showWaitingDialog" -> {
                    showDialog()
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }
            }
        })
        mCurrentVM.deviceBean.observe(this, {
            // A null bean leaves the previous text in place. Null sn or version fields show as
            // empty text.
            it?.let {
                tvSn?.text = it.sn ?: ""
                tvVersion?.text = it.version ?: ""
            }
        })
        // Observers are registered before initData, so values the view model sets during initData
        // reach them.
        mCurrentVM.initData()
    }

    override fun onResume() {
        super.onResume()
        // Device info is refreshed each time the screen comes to the foreground, for example after
        // returning from a sub-screen or settings.
        mCurrentVM.requestDeviceInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The chain is rerun whatever the resultCode, so the GPS and Wi-Fi state is checked
            // again after settings return.
            GPS_REQUEST_CODE, WIFI_REQUEST_CODE -> dealWifiPermission()
        }
    }

    override fun onDestroy() {
        // Open dialogs are dismissed before the activity is destroyed, so none outlives its
        // window.
        dismissGpsDialog()
        dismissWifiDialog()
        dismissUpdateDialog()
        hideLoad()
        super.onDestroy()
    }

    private fun hideLoad() {
        // If ivLoading has no view Animation, these calls do nothing. The view is hidden either
        // way.
        ivLoading?.animation?.cancel()
        ivLoading?.animation?.reset()
        ivLoading?.visibility = View.GONE
    }

}
