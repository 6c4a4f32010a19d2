/*
 * Login screen for a device reached over WiFi. Each role row collects a password or a scanned
 * serial and passes it to LocalLoginVm. The view model answers through mAction, deviceBean,
 * updateStateError and loginSuccess, which this activity turns into dialogs, toasts or navigation.
 * On loginSuccess the role is stored in RoleUtil, a login_success service event is posted, and the
 * activity opens a WiFi main screen and finishes. The manufacturer row stays hidden until repeated
 * taps on the header set AppConfig.isOpenManufacturerAuthority.
 */
package com.zallavia.local.ui.login

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.login.bean.BaseLoginResponseBean
import com.zallavia.local.ui.login.module.LocalLoginVm
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.util.PasswordUtils
import org.greenrobot.eventbus.EventBus

/**
 * 本地登录（基于 WiFi 采集器）：加密采集器先校验业主密码，再按角色登录，进入采集器菜单
 */
@Route(path = RouteMrg.LOCAL_LOGIN)
class LocalLoginActivity : LocalVmActivity<LocalLoginVm>() {

    /**
     * lazy keeps the first lookup, so these views must not be touched before the layout from
     * getLayoutId is set, or null would stay cached. Each use goes through ?., so a missing view
     * is skipped.
     */
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private val tvSn by lazy { findViewById<TextView>(R.id.tvSn) }
    private val tvDeviceType by lazy { findViewById<TextView>(R.id.tvDeviceType) }
    private val tvDeviceVersion by lazy { findViewById<TextView>(R.id.tvDeviceVersion) }
    private val vManufacturer by lazy { findViewById<View>(R.id.vManufacturer) }
    private val llManufacturer by lazy { findViewById<LinearLayout>(R.id.llManufacturer) }
    private val llHead by lazy { findViewById<ConstraintLayout>(R.id.llHead) }
    private val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }
    /**
     * Held so that opening a new password dialog dismisses the previous one, and so that onDestroy
     * can dismiss whichever is still open.
     */
    private var passwordDialog: BaseDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_local_login_bluetooth

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        // Both refresh and load-more are switched off, so this layout never starts a pull action.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(false)
        llContent?.visibility = View.VISIBLE
        // The device fields are filled now from DeviceUtil.deviceBean and filled again on
        // deviceBean updates and on checkEncryption.
        refreshDeviceView()
        setOnClickListener(R.id.llUser, R.id.llEngineer, R.id.llManufacturer)
        refreshManufacturerView()
        // OnMultiClickListener(15) calls onTriggerClick only after 15 quick taps on the header.
        // The first trigger turns on manufacturer access, and later triggers act only in debug
        // builds.
        llHead?.setOnClickListener(object : ClickUtils.OnMultiClickListener(15) {
            override fun onTriggerClick(v: View?) {
                if (!AppConfig.isOpenManufacturerAuthority) {
                    AppConfig.isOpenManufacturerAuthority = true
                    refreshManufacturerView()
                    toast(R.string.厂家权限已开启)
                } else if (AppConfig.isDebug) {
                    // Reached only when manufacturer access is already on; the device sn passed
                    // here may be null.
                    toast(PasswordUtils.createPassword(31, DeviceUtil.deviceBean?.sn).toString())
                }
            }

            override fun onBeforeTriggerClick(v: View?, count: Int) {
            }
        })
    }

    private fun refreshDeviceView() {
        tvSn?.text = DeviceUtil.deviceBean?.sn ?: ""
        tvDeviceType?.text = DeviceUtil.deviceBean?.name ?: ""
        tvDeviceVersion?.text = DeviceUtil.deviceBean?.version ?: ""
    }

    private fun refreshManufacturerView() {
        // GONE rather than INVISIBLE, so the divider and the row take no space while access is
        // off.
        val visibility = if (AppConfig.isOpenManufacturerAuthority) View.VISIBLE else View.GONE
        vManufacturer?.visibility = visibility
        llManufacturer?.visibility = visibility
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llUser -> {
                // There are three owner paths. An encrypted device asks for the owner password and
                // has the view model check device status with account OWNER. Otherwise, a scanned
                // serial that differs from the connected sn forces a new scan, and only a match
                // logs in directly. If scanSn and deviceBean are both null, they compare equal and
                // login proceeds without a scan.
                if (ModelUtil.encryptionMode) {
                    showPasswordDialog(getString(R.string.修改业主密码)) { content ->
                        mCurrentVM.checkDeviceStatusBeforeLogin(this, this, OWNER, content, Role.USERROLE)
                    }
                } else if (DeviceUtil.scanSn != DeviceUtil.deviceBean?.sn) {
                    scanSnCode()
                } else {
                    mCurrentVM.requestLogin(Role.USERROLE)
                }
            }

            // Engineer and manufacturer logins always ask for a password, which is sent with the
            // connected device's sn; that sn may be null.
            R.id.llEngineer -> showPasswordDialog(StringUtils.getString(R.string.密码)) {
                mCurrentVM.requestLogin(Role.ENGINEERROLE, it, DeviceUtil.deviceBean?.sn)
            }

            R.id.llManufacturer -> showPasswordDialog(StringUtils.getString(R.string.密码)) {
                mCurrentVM.requestLogin(Role.MANUFACTURERROLE, it, DeviceUtil.deviceBean?.sn)
            }
        }
    }

    /**
     * Storage and camera are requested together. The scanner opens only when every permission is
     * granted, and a partial grant ends here without a message.
     */
    private fun scanSnCode() {
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        startActivityForResult(Intent(mContext, ScannerActivity::class.java), object : BaseActivity.OnActivityCallback {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                // Only result code 10011 counts as a scan. Any other code,
                                // including a cancel, ends silently.
                                if (resultCode == 10011) {
                                    // The scanned "result" extra, which may be null, is passed as
                                    // the second argument of the owner login.
                                    mCurrentVM.requestLogin(Role.USERROLE, data?.getStringExtra("result"))
                                }
                            }
                        })
                    }
                }
            })
    }

    private fun showPasswordDialog(title: String, confirm: (String) -> Unit) {
        // Closes any dialog still open so password dialogs never stack; the new dialog then
        // replaces the reference.
        passwordDialog?.dismiss()
        passwordDialog = PasswordInputDialog.Builder(this)
            .setTitle(title)
            .setGravity(Gravity.CENTER)
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // The entered text is passed on as is; this screen does not check it for being
                    // empty.
                    confirm(content)
                }
            }).create().also { it.show() }
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Local events are handed unchanged to LocalLoginVm.dealWifiInfo.
        mCurrentVM.dealWifiInfo(event)
    }

    override fun initData() {
        mCurrentVM.mAction.observe(this) {
            // Both names for the waiting actions open or close the same dialog; action names not
            // listed are ignored.
            when (it.action) {
                "showWaitingDialog", "startWaiting" -> showDialog(it.msg as? String)
                "dismissWaitingDialog", "stopWaiting" -> hideDialog()
                "showToast" -> toast(it.msg as? String)
                "showTipDialog" -> TipsDialog.Builder(this).setIcon(TipsDialog.ICON_WARNING).setMessage(it.msg as? String).show()
                "enterkc541login" -> {
                    // Switches to the KC541 login and finishes this screen, so Back does not
                    // return here.
                    RouteMrg.toLocalLoginKC541()
                    finish()
                }
                "checkEncryption" -> {
                    refreshDeviceView()
                    // Whether an owner password is set is asked only for an encrypted device; its
                    // answer arrives later as the isSetPassword action.
                    if (ModelUtil.encryptionMode) mCurrentVM.isSetPassword(this, this)
                }
                "isSetPassword" -> if ((it.msg as? BaseLoginResponseBean)?.err_code != 0) {
                    // Also reached when msg is null or not a BaseLoginResponseBean, because a null
                    // err_code is not equal to 0.
                    startActivity(Intent(this, ResetPasswordLocalActivity::class.java).putExtra("is0000", true))
                }
            }
        }
        // The device fields follow the view model's deviceBean; the observed value itself is not
        // read.
        mCurrentVM.deviceBean.observe(this) { refreshDeviceView() }
        // updateStateError carries the role whose login failed the upgrade check. Confirming the
        // dialog lets that role continue, and cancel leaves the user on this screen.
        mCurrentVM.updateStateError.observe(this) { role ->
            MessageDialog.Builder(this)
                .setMessage(getString(R.string.蓝牙_升级校验失败提示))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Setting loginSuccess reuses the observer below, so a confirmed warning
                        // follows exactly the normal success path.
                        mCurrentVM.loginSuccess.value = role
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                }).show()
        }
        mCurrentVM.loginSuccess.observe(this) {
            // The role is stored before the event is posted and before navigation, so whatever
            // reacts to login_success or opens next already sees it.
            RoleUtil.role = it
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("login_success"))))
            // European storage devices get their own main screen; every other device uses the
            // generic WiFi main.
            if (DeviceUtil.isEuropeanStorageDevice()) RouteMrg.toWifiMainEuropeanStorage() else RouteMrg.toWifiMain()
            finish()
        }
        // The upgrade check starts only after every observer above is registered, so any action it
        // triggers has an observer attached.
        mCurrentVM.checkUpgrade()
    }

    override fun onDestroy() {
        // The password dialog is dismissed before super.onDestroy, so it does not outlive the
        // activity window.
        passwordDialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        // 业主账号
        private const val OWNER = "admin"
    }
}
