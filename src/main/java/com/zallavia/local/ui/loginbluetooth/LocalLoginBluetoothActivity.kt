/*
 * Shows the login screen for a device passed in by intent and sends each login attempt for the
 * user, engineer or manufacturer role to the view model. initData subscribes to the view model's
 * LiveData first and then starts a pull-to-refresh. The refresh listener calls checkProtocol, and
 * the parseProtocolSuccess observer ends the refresh, shows the model and fades the role list in.
 * A successful login stores the device and role in shared utilities, posts a login event on
 * EventBus and routes to the local main screen. Dialogs are kept in fields so a new one can
 * replace the old, and onDestroy dismisses the password and protocol dialogs.
 */
package com.zallavia.local.ui.loginbluetooth

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.loginbluetooth.module.LocalLoginBluetoothVm
import com.zallavia.local.ui.protocolmanager.ProtocolUpdateActivity
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.util.PasswordUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

/**
 * 本地登录（基于蓝牙）
 */
@Route(path = RouteMrg.LOCAL_LOGIN_BLUETOOTH)
class LocalLoginBluetoothActivity : LocalVmActivity<LocalLoginBluetoothVm>() {

    /**
     * Each view is looked up on first access, so none may be read before the layout is set; every
     * use goes through a safe call.
     */
    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val tvSn by lazy { findViewById<TextView>(R.id.tvSn) }
    val ivDeviceType by lazy { findViewById<ImageView>(R.id.ivDeviceType) }
    val tvDeviceType by lazy { findViewById<TextView>(R.id.tvDeviceType) }
    val tvDeviceVersion by lazy { findViewById<TextView>(R.id.tvDeviceVersion) }
    val tvUpdate by lazy { findViewById<TextView>(R.id.tvUpdate) }
    val llUser by lazy { findViewById<LinearLayout>(R.id.llUser) }
    val llEngineer by lazy { findViewById<LinearLayout>(R.id.llEngineer) }
    val vManufacturer by lazy { findViewById<View>(R.id.vManufacturer) }
    val llManufacturer by lazy { findViewById<LinearLayout>(R.id.llManufacturer) }
    val llHead by lazy { findViewById<ConstraintLayout>(R.id.llHead) }
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }

    /**
     * Read from the "localDevice" intent extra in initView. When it is null, the serial label is
     * empty and the refresh listener skips the protocol check.
     */
    var localDevice : LocalDeviceBean.LocalDeviceItem? = null // 本地设备

    override fun getLayoutId(): Int {
        return R.layout.activity_local_login_bluetooth
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        localDevice = intent.getParcelableExtra("localDevice")
        // Published globally here and again on login success, so other code sees this device
        // before any role is chosen.
        DeviceUtil.inverterDevice = localDevice
        tvSn?.text = localDevice?.sn ?: ""
        // A type description of "Hybrid" with no prw value gives the label "Hybrid()".
        tvDeviceType?.text = (localDevice?.deviceTypeDesc ?: "") + "(${localDevice?.prw ?: ""})"
        ivDeviceType?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        setOnClickListener(R.id.llUser, R.id.llEngineer, R.id.llManufacturer)
        refreshLayout?.setEnableLoadMore(false)
        // Pulling down re-runs the protocol check. The spinner stops only when a protocol result
        // or a protocol tip action arrives.
        refreshLayout?.setOnRefreshListener {
            localDevice?.apply {
                mCurrentVM.checkProtocol(this)
            }
        }
        initManufacturerView()
    }

    private fun initManufacturerView() {
        refreshManufacturerView()
        // onTriggerClick fires only after 15 rapid taps on the header. The first trigger turns on
        // the global manufacturer flag and shows the hidden row. Later triggers, in debug builds
        // only, toast a password built from 31 and the device serial.
        llHead?.setOnClickListener(object : ClickUtils.OnMultiClickListener(15) {
            override fun onTriggerClick(v: View?) {
                if (!AppConfig.isOpenManufacturerAuthority) {
                    AppConfig.isOpenManufacturerAuthority = true
                    refreshManufacturerView()
                    toast(R.string.厂家权限已开启)
                } else if (AppConfig.isDebug){
                    val password = PasswordUtils.createPassword(
                        31,
                        localDevice?.sn
                    ).toString()
                    toast(password)
                }
            }

            // Intermediate tap counts are ignored.
            override fun onBeforeTriggerClick(v: View?, count: Int) {
            }
        })
    }

    /**
     * The divider and the manufacturer row are always shown or hidden together.
     */
    private fun refreshManufacturerView() {
        if (AppConfig.isOpenManufacturerAuthority) {
            vManufacturer?.visibility = View.VISIBLE
            llManufacturer?.visibility = View.VISIBLE
        } else {
            vManufacturer?.visibility = View.GONE
            llManufacturer?.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llUser -> {
                // Bluetooth models log in directly. Other models must first scan the serial when
                // the last scanned serial differs from DeviceUtil.deviceBean's serial. The scanned
                // text is then passed to requestLogin.
                if (!ModelUtil.isBluetoothModel() && DeviceUtil.scanSn != DeviceUtil.deviceBean?.sn) { // 蓝牙不通过，非蓝牙通讯需判断一下SN是否一致
                    scanSnCode(Role.USERROLE)
                    return
                }
                mCurrentVM.requestLogin(Role.USERROLE)
            }

            R.id.llEngineer -> {
                // Engineer and manufacturer logins both require a password, which is sent to
                // requestLogin together with the device serial.
                showPasswordDialog(StringUtils.getString(R.string.密码), Role.ENGINEERROLE)
            }

            R.id.llManufacturer -> {
                showPasswordDialog(StringUtils.getString(R.string.密码), Role.MANUFACTURERROLE)
            }
        }
    }

    private fun scanSnCode(role: Role) {
        // The scanner opens only when every requested permission is granted; a partial grant does
        // nothing.
        XXPermissions.with(this)
            .permission(
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        startActivityForResult(
                            Intent(mContext, ScannerActivity::class.java),
                            object : BaseActivity.OnActivityCallback {
                                override fun onActivityResult(resultCode: Int, data: Intent?) {
                                    Log.d("TAG-TAG-SCANNER", "onActivityResult: ${resultCode} , ${data}")
                                    // Only result code 10011 counts as a completed scan. Any other
                                    // code, such as a cancel, is ignored. The "result" extra may
                                    // be null.
                                    if (resultCode == 10011) {
                                        mCurrentVM.requestLogin(role, data?.getStringExtra("result"))
                                    }
                                }
                            })
                    }
                }
            })
    }

    var passwordDialog: BaseDialog? = null
    private fun showPasswordDialog(desc: String, type: Role) {
        // The previous dialog is dismissed first, so at most one password dialog is open at a
        // time.
        passwordDialog?.dismiss()
        passwordDialog = PasswordInputDialog.Builder(this)
            .setTitle(desc)
            .setGravity(Gravity.CENTER)
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    mCurrentVM.requestLogin(type, content, localDevice?.sn)
                }
            }).create().also {
                it.show()
            }
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Local events are forwarded unchanged to the view model.
        mCurrentVM.dealWifiInfo(event)
    }

    override fun initData() {
        // Actions arrive as string names. msg is cast with as?, so a payload of the wrong type
        // becomes null, and unknown action names are ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> {
                    showDialog(it.msg as? String, true)
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

                "showTipDialog" -> {
                    showTipDialog(it.msg as? String)
                }

                "showProtocolTipDialog" -> {
                    // Stops the spinner after a 100 ms delay, because no protocol result will come
                    // to end it.
                    refreshLayout?.finishRefresh(100)
                    // A missing or non-Int code reaches the tip as null and is mapped to -1 there.
                    showProtocolTipDialog(it.msg as? Int)
                }
            }
        }

        mCurrentVM.parseProtocolSuccess.observe(this){

            refreshLayout?.finishRefresh()

            val model = ProtocolUtil.getModel()
            tvDeviceVersion?.text = model

            // The fade-in runs only while the list is hidden, so it happens once. Later refreshes
            // only update the version text.
            if (llContent != null && llContent?.visibility == View.GONE){
                YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
        }

        mCurrentVM.updateStateError.observe(this){
            showUpdateStateErrorTip(it)
        }

        mCurrentVM.loginSuccess.observe(this) {
            // The device is stored again before the role, so the main screen finds both already
            // set.
            DeviceUtil.inverterDevice = localDevice
            RoleUtil.role = it
            EventBus.getDefault().post(ServiceEventBean(
                ModelUtil.getModel(),
                arrayOf(ServiceEventBean("login_success"))
            ))
            RouteMrg.toLocalMain()
        }

        // All observers are registered before autoRefresh(0) starts the refresh at once, so the
        // first protocol result is never missed.
        mCurrentVM.requestIsUpdate(false)
        refreshLayout?.autoRefresh(0)
    }

    var updateStateErrorTipDialog: BaseDialog? = null
    /**
     * A failed upgrade check does not block login. Confirming sets loginSuccess to the given role,
     * which runs the login-success observer. Cancelling leaves the user on this screen. Earlier
     * instances of this dialog are not dismissed first.
     */
    private fun showUpdateStateErrorTip(role: Role) {
        updateStateErrorTipDialog = MessageDialog.Builder(this)
            .setMessage(getString(R.string.蓝牙_升级校验失败提示))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Setting the value directly requires the main thread.
                    mCurrentVM.loginSuccess.value = role

                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            }).create().also {
                it.show()
            }

    }

    /**
     * Shows a warning tip built from the view model's message; a null message is passed through as
     * is.
     */
    private fun showTipDialog(message: String?) {
        TipsDialog.Builder(this)
            .setIcon(TipsDialog.ICON_WARNING)
            .setMessage(message)
            .show()
    }

    private fun showUpdateDialog(content: String) {
        MessageDialog.Builder(this)
            .setMessage(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(null)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    var protocolDialog: BaseDialog? = null
    private fun showProtocolTipDialog(code: Int?) {
        // A null code becomes -1 before the tip text is looked up.
        val message = ProtocolUtil.getNotProtocolTip(code ?: -1)
        // Replaces any open protocol dialog, so repeated refreshes do not stack them.
        protocolDialog?.dismiss()
        protocolDialog = MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(message)
            .setConfirm(getString(R.string.前往更新))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Ends the current session and connection before the update screen opens, so
                    // the update starts without a logged-in device.
                    LoginUtil.loginExit()
                    exitLogin(true)
                    exitNetwork()
                    ActivityUtils.startActivity(ProtocolUpdateActivity::class.java)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .apply {
                // The protocol tip is left-aligned rather than using the dialog's default
                // alignment.
                messageView1?.gravity = Gravity.LEFT
            }.create().also {
                it.show()
            }
    }

    override fun onDestroy() {
        // Dialogs still open are closed before the activity is destroyed, so they do not outlive
        // its window.
        passwordDialog?.dismiss()
        protocolDialog?.dismiss()
        super.onDestroy()
    }
}
