/*
 * KC541 login screen. It first asks LocalLoginKC541Vm for system info, then logs in with the typed
 * account and password. A required password change opens a new-password dialog, whose text is sent
 * with the auth id and the current password. A successful login saves or clears the remembered
 * credentials before opening the KC541 main screen. Both language streams lead to a prompt to
 * switch the app language, shown only when the device language differs.
 */
package com.zallavia.local.ui.loginkc541

import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.loginkc541.module.LocalLoginKC541Vm
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.main.ui.language.LanguageBean
import com.zallavia.main.util.LanUtils

/**
 * KC541 登录：账号密码登录设备（可记住密码），首次登录须改密，语言与设备不一致时提示切换
 */
@Route(path = RouteMrg.LOCAL_LOGIN_KC541)
class LocalLoginKC541Activity : LocalVmActivity<LocalLoginKC541Vm>() {

    private val etAccount by lazy { findViewById<EditText>(R.id.et_kc541_account) }
    private val etPassword by lazy { findViewById<EditText>(R.id.et_kc541_password) }
    private val cbRemember by lazy { findViewById<CheckBox>(R.id.cb_kc541_remember) }

    override fun getLayoutId(): Int = R.layout.activity_local_login_kc541_screen

    override fun initView() {
        // Remembered credentials fill both fields and tick the box, so a login left untouched
        // saves them again.
        if (DeviceUtil.isRememberPasswordKC541()) {
            etAccount?.setText(DeviceUtil.getAccountKC541())
            etPassword?.setText(DeviceUtil.getPasswordKC541())
            cbRemember?.isChecked = true
        }
        setOnClickListener(R.id.btn_kc541_login)
    }

    override fun onClick(view: View) {
        if (view.id != R.id.btn_kc541_login) return
        val account = etAccount?.text?.toString() ?: ""
        val password = etPassword?.text?.toString() ?: ""
        // Only emptiness is checked, so an account or password of spaces passes.
        if (account.isEmpty() || password.isEmpty()) {
            toast(R.string.本地登录_密码不能为空)
            return
        }
        mCurrentVM.requestLogin(account, password)
    }

    override fun initData() {
        // Only three action names are handled; any others are ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "startWaiting" -> showDialog(it.msg as? String)
                "stopWaiting" -> hideDialog()
                "showToast" -> toast(it.msg as? String)
            }
        }
        mCurrentVM.languageInfo.observe(this) { showLanguageDialog(it) }
        mCurrentVM.languageInfoByLogin.observe(this) { showLanguageDialog(it) }
        // authId may be null, in which case 0 is sent.
        mCurrentVM.updatePassword.observe(this) { authId ->
            PasswordInputDialog.Builder(this)
                .setTitle(getString(R.string.kc541_login_new_password))
                .setGravity(Gravity.CENTER)
                .setListener(object : PasswordInputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // The old password is read from the field when the dialog is confirmed,
                        // not when it opened.
                        mCurrentVM.requestUpdatePassword(authId ?: 0, content, etPassword?.text?.toString() ?: "")
                    }
                }).show()
        }
        mCurrentVM.loginSuccess.observe(this) {
            val account = etAccount?.text?.toString() ?: ""
            // The credentials are read from the fields when loginSuccess fires, so edits made
            // after pressing login are what gets saved.
            if (cbRemember?.isChecked == true) {
                DeviceUtil.saveRememberPassword(account, etPassword?.text?.toString() ?: "")
            } else {
                DeviceUtil.removeRememberPasswordKC541()
            }
            // Unlike the WiFi login, this activity is not finished and stays beneath the main
            // screen.
            RouteMrg.toWifiMainKC541()
        }
        // System info is requested after the observers are attached, so its language result
        // reaches showLanguageDialog.
        mCurrentVM.requestSystemInfo()
    }

    private fun showLanguageDialog(language: LanguageBean) {
        // Languages are compared by id with the app's current language; equal ids show nothing.
        if (language.languageId == LanUtils.getLanguageKeyId()) return
        MessageDialog.Builder(this)
            .setMessage(getString(R.string.kc541_login_language, language.languageName))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The language switches only on confirm; cancel keeps the current language.
                    LanUtils.setLanguageById(language.languageId)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            }).show()
    }
}
