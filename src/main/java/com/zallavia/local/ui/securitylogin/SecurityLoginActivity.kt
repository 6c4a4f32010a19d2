/*
 * Drives a local device login screen: it reads a device item from the intent, hands it to the view
 * model, and reacts to string-keyed actions the view model posts by showing toasts, a waiting
 * dialog or one of several dialogs. The login button sends the raw account and password to the
 * view model. Ten logo taps within 30 seconds fetch a serial and open a reset-password dialog. A
 * successful initial-password change leads straight to the security notice dialog, whose confirm
 * jumps to the local main screen and finishes this activity. The three dialog fields each hold at
 * most one live dialog, because each show method dismisses the previous one first, and onDestroy
 * dismisses all three.
 */
package com.zallavia.local.ui.securitylogin

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.ChangeInitialPasswordDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.ResetPasswordDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.hjq.widget.view.ClearEditText
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.securitylogin.module.SecurityLoginVm
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.main.util.ClickUtil
import timber.log.Timber

/**
 * 本地安全登录页，包含两个弹窗
 * 1.修改初始密码
 * 2.系统访问安全提示
 */
@Route(path = RouteMrg.LOCAL_SECURITY_LOGIN)
class SecurityLoginActivity : LocalVmActivity<SecurityLoginVm>() {
    companion object {
        const val EXTRA_LOCAL_DEVICE = "localDevice"
        /**
         * Translation key for the security notice text; if the lookup returns it unchanged or
         * empty, getSecurityNoticeText falls back to the string resource.
         */
        private const val SECURITY_NOTICE_TRANSLATION_CODE = "系统访问安全提示"
    }

    val etAccount by lazy { findViewById<ClearEditText>(R.id.et_account) }
    val etPassword by lazy { findViewById<ClearEditText>(R.id.et_password) }
    val ivEyeShow by lazy { findViewById<ImageView>(R.id.iv_eye_show) }
    val btnLogin by lazy { findViewById<View>(R.id.btn_login) }
    val tvSn by lazy { findViewById<TextView>(R.id.tv_sn) }
    val ivLogo by lazy { findViewById<ImageView>(R.id.iv_logo) }
    /**
     * Timestamps of recent logo taps, oldest first; onLogoClick prunes any older than 30 seconds.
     */
    private val logoClickTimes = mutableListOf<Long>()

    /**
     * Kept so that a new show call or onDestroy can dismiss the dialog still open.
     */
    private var resetPasswordDialog: BaseDialog? = null
    private var changeInitialPasswordDialog: BaseDialog? = null
    private var securityNoticeDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_security_login
    }

    override fun initView() {
        statusBarConfig
            .statusBarDarkFont(false)
            .init()

        // Both fields share one watcher, so button and eye-icon state are recomputed from both
        // fields after either one changes.
        etAccount?.addTextChangedListener(textWatch)
        etPassword?.addTextChangedListener(textWatch)

        ClickUtil.applySingleDebouncing(ivEyeShow) { view ->
            val isShow = view.tag as? Boolean ?: false
            // The view tag holds the current visibility; a missing or non-Boolean tag counts as
            // hidden, so the first tap reveals the password.
            val newShow = !isShow
            if (newShow) {
                etPassword?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeShow?.setImageResource(R.drawable.icon_eye_show)
            } else {
                etPassword?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeShow?.setImageResource(R.drawable.icon_eye_hide)
            }
            // Stored after the input type changes so the next tap flips from this state.
            view.tag = newShow
            // 输入框光标重新定位到末尾
            etPassword?.setSelection(etPassword?.text?.length ?: 0)
        }

        // Passes an explicit 1000 ms interval to the debouncer, unlike the eye icon, which uses
        // the default.
        ClickUtil.applySingleDebouncing(btnLogin, 1000L) {
            dealLogin()
        }
        ivLogo?.setOnClickListener { onLogoClick() }
    }

    override fun initData() {
        val localDevice = intent.getParcelableExtra<LocalDeviceBean.LocalDeviceItem>(EXTRA_LOCAL_DEVICE)
        // Without a device the screen warns, finishes and returns before the observer is
        // registered, so no view model actions are handled.
        if (localDevice == null) {
            Timber.tag("SecurityLogin").w("未获取到设备信息，返回上级")
            ToastUtils.showShort(R.string.未发现设备)
            finish()
            return
        }
        mCurrentVM.setDeviceItem(localDevice)
        tvSn?.text = localDevice.sn ?: ""

        // Lifecycle-bound to this activity; action keys not listed below fall through the when and
        // are ignored.
        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                // region 通用操作
                "showToast" -> {
                    (action.message as? String)?.let { ToastUtils.showShort(it) }
                }

                "showWaitingDialog" -> {
                    showDialog(action.message as? String)
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }
                // endregion
                // region 安全登录弹窗
                "showChangeInitialPasswordDialog" -> {
                    // The message carries the old password; a null or non-String message becomes
                    // an empty string.
                    showChangeInitialPasswordDialog(action.message as? String ?: "")
                }

                "showSecurityNoticeDialog" -> {
                    showSecurityNoticeDialog()
                }

                "showProtocolTipDialog" -> {
                    // A non-Int message passes null, which showProtocolTipDialog maps to -1.
                    showProtocolTipDialog(action.message as? Int)
                }
                // endregion
            }
        }

        LoginUtil.loginExit()
    }

    /**
     * Local events are deliberately not handled on this screen.
     */
    override fun dealLocalInfo(event: LocalEventBean) {}

    private fun dealLogin() {
        KeyboardUtils.hideSoftInput(this)
        // Null text becomes an empty string; no check happens here because the watcher only
        // enables the button when both fields have text.
        val account = etAccount?.text?.toString() ?: ""
        val password = etPassword?.text?.toString() ?: ""
        mCurrentVM.requestLogin(account, password)
    }

    private fun onLogoClick() {
        val now = System.currentTimeMillis()
        logoClickTimes.add(now)
        // Entries strictly older than 30_000 ms are dropped, so a tap exactly 30 s old still
        // counts. Example: with taps at 0 s and 31 s, the 0 s entry is removed at 31 s (31000 >
        // 30000).
        while (logoClickTimes.isNotEmpty() && now - logoClickTimes.first() > 30_000) {
            logoClickTimes.removeAt(0)
        }
        if (logoClickTimes.size >= 10) {
            // Clearing means an eleventh quick tap does not trigger again; another reset needs ten
            // fresh taps.
            logoClickTimes.clear()
            Timber.tag("SecurityResetPwd").d("30 秒内点击 logo 10 次，触发管理员重置密码")
            dealResetPassword()
        }
    }

    private fun dealResetPassword() {
        // The callback gets the serial shown in the dialog; a null or empty serial only shows a
        // toast.
        mCurrentVM.requestResetSerial { serial ->
            if (!serial.isNullOrEmpty()) {
                showResetPasswordDialog(serial)
            } else {
                ToastUtils.showShort(R.string.串号获取失败)
            }
        }
    }

    private fun showResetPasswordDialog(serial: String) {
        dismissResetPasswordDialog()

        // Auto-dismiss is off, so a bad code or a failed request leaves the dialog open; the
        // listener dismisses it only on success or cancel.
        val dialog = ResetPasswordDialog.Builder(this)
            .setTitle(getString(R.string.重置密码_简写))
            .setSerial(serial)
            .setHint(R.string.请输入重置验证码)
            .setMaxLength(6)
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : ResetPasswordDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, code: String) {
                    // Needs exactly six characters that Char.isDigit accepts, which includes
                    // non-ASCII digits, before any request is sent.
                    if (code.length != 6 || !code.all { it.isDigit() }) {
                        ToastUtils.showShort(R.string.验证码格式错误)
                        return
                    }
                    mCurrentVM.requestResetPassword(mContext, code) { success, message ->
                        if (success) {
                            ToastUtils.showShort(R.string.重置密码_成功)
                            dialog?.dismiss()
                        } else {
                            // The server message is appended to the failure text; a null message
                            // appends nothing.
                            ToastUtils.showShort(getString(R.string.重置密码_失败) + (message ?: ""))
                        }
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .create()
        resetPasswordDialog = dialog
        dialog?.show()
    }

    private fun dismissResetPasswordDialog() {
        resetPasswordDialog?.dismiss()
        resetPasswordDialog = null
    }

    /**
     * 显示修改初始密码弹窗
     * 按返回无效
     */
    private fun showChangeInitialPasswordDialog(oldPassword: String) {
        dismissChangeInitialPasswordDialog()

        // The dialog cannot be closed by back or an outside touch, only through its own confirm or
        // cancel buttons.
        val dialog = ChangeInitialPasswordDialog.Builder(this)
            .setTitle(getString(R.string.修改初始密码_标题))
            .setOldPassword(oldPassword)
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setCancelable(false) // 不允许按返回取消
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : ChangeInitialPasswordDialog.OnListener {
                /**
                 * 修改初始密码点击确认后续
                 */
                override fun onConfirm(dialog: BaseDialog?, newPassword: String) {
                    // Sends the oldPassword captured from the view model action, not a value typed
                    // into the dialog.
                    mCurrentVM.requestChangeInitialPassword(oldPassword, newPassword) { success, message ->
                        if (success) {
                            ToastUtils.showShort(R.string.公共_修改成功)
                            dialog?.dismiss()
                            // A successful change goes straight to the security notice, the same
                            // dialog the view model can request directly.
                            showSecurityNoticeDialog()
                        } else {
                            Timber.tag("SecurityLogin").w("修改初始密码失败：$message")
                            ToastUtils.showShort(getString(R.string.修改密码失败) + (message ?: ""))
                        }
                    }
                }

                // Cancel only closes this dialog; the user stays on the login screen.
                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .create()
        changeInitialPasswordDialog = dialog
        dialog?.show()
    }

    private fun dismissChangeInitialPasswordDialog() {
        changeInitialPasswordDialog?.dismiss()
        changeInitialPasswordDialog = null
    }

    /**
     * 安全提示弹窗，点确定关闭弹窗进入主页面，取消进行关闭弹窗
     */
    private fun showSecurityNoticeDialog() {
        dismissSecurityNoticeDialog()
        // Confirm leaves for the main screen; cancel only closes the dialog, so the login screen
        // stays open.
        val dialog = ScrollMessageDialog.Builder(this)
            .setTitle(getString(R.string.系统访问安全提示_标题))
            .setMessage(getSecurityNoticeText())
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Runs the navigation first, then closes the dialog and finishes this activity
                    // so that back does not return to the login screen.
                    mCurrentVM.jumpLocalMain()
                    dialog?.dismiss()
                    this@SecurityLoginActivity.finish()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).create()
        securityNoticeDialog = dialog
        securityNoticeDialog?.show()
    }

    /**
     * 协议不支持时的提示弹窗
     */
    private fun showProtocolTipDialog(code: Int?) {
        // A null code is passed on as -1 to the tip lookup.
        val protocolTip = ProtocolUtil.getNotProtocolTip(code ?: -1)
        // Unlike the other three dialogs, this one is not stored in a field, so neither the show
        // methods nor onDestroy dismiss it.
        val builder = MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(protocolTip)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onCancel(dialog: BaseDialog?) {}
                override fun onConfirm(dialog: BaseDialog?) {}
            })
        // The tip text is left-aligned.
        builder.messageView1?.gravity = Gravity.LEFT
        builder.show()
    }

    private fun dismissSecurityNoticeDialog() {
        securityNoticeDialog?.dismiss()
        securityNoticeDialog = null
    }

    private fun getSecurityNoticeText(): String {
        val text = TranslationUtil.getTranslationkey(SECURITY_NOTICE_TRANSLATION_CODE)
        // Example: if the lookup returns the key itself or an empty string, the string resource
        // text is returned instead.
        if (text.isNotEmpty() && text != SECURITY_NOTICE_TRANSLATION_CODE) {
            return text
        }
        return getString(R.string.系统访问安全提示)
    }

    private val textWatch = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun afterTextChanged(p0: Editable?) {
            // Login is enabled only when both fields are non-empty; the eye icon is hidden
            // whenever the password field is empty.
            btnLogin?.isEnabled = !TextUtils.isEmpty(etAccount?.text) && !TextUtils.isEmpty(etPassword?.text)
            ivEyeShow?.visibility = if (TextUtils.isEmpty(etPassword?.text)) View.GONE else View.VISIBLE
        }
    }

    override fun onDestroy() {
        // All three tracked dialogs are dismissed before super.onDestroy so none outlives the
        // activity.
        dismissResetPasswordDialog()
        dismissChangeInitialPasswordDialog()
        dismissSecurityNoticeDialog()
        super.onDestroy()
    }
}
