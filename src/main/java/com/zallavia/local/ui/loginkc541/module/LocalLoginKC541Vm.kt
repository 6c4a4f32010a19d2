/*
 * Bridges the local login screen to background tasks and one HTTP call, and turns their callbacks
 * into LiveData that the screen observes. Waiting and toast requests all go through mAction as a
 * command string, so the screen has to recognise "startWaiting", "stopWaiting" and "showToast".
 * Results go to separate LiveData fields instead. Login and system-info requests are handed to
 * task objects whose listeners are attached before execute(). The password change builds its own
 * POST request.
 */
package com.zallavia.local.ui.loginkc541.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.login.action.LocalLoginAction
import com.zallavia.local.ui.loginkc541.bean.KC541LoginTask
import com.zallavia.local.ui.loginkc541.bean.KC541StatusTask
import com.zallavia.local.ui.loginkc541.listener.KC541LoginListener
import com.zallavia.local.ui.loginkc541.listener.KC541StatusInfoListener
import com.zallavia.main.ui.language.LanguageBean
import timber.log.Timber

class LocalLoginKC541Vm : BaseVM() {
    /**
     * Single channel for UI commands; each helper below overwrites its value with a new
     * LocalLoginAction.
     */
    val mAction = BaseLiveData<LocalLoginAction>()
    val languageInfo = BaseLiveData<LanguageBean>()
    val languageInfoByLogin = BaseLiveData<LanguageBean>()
    /**
     * Receives the authId reported by resetPassword during login, the same kind of id that
     * requestUpdatePassword sends as auth_id.
     */
    val updatePassword = BaseLiveData<Int>()
    val loginSuccess = BaseLiveData<Boolean>()

    private fun dismissDialog() {
        mAction.value = LocalLoginAction("stopWaiting")
    }

    private fun showDialog(message: String? = null) {
        mAction.value = LocalLoginAction("startWaiting", message)
    }

    private fun showTipDialog(message: String? = null) {
        mAction.value = LocalLoginAction("showToast", message)
    }

    /**
     * 请求登录
     * @param userName String
     * @param password String
     */
    fun requestLogin(userName: String, password: String) {
        // The listener is assigned inside apply, before execute() is reached, so it is in place
        // when the task starts.
        KC541LoginTask(userName, password).apply {
            loginListener = object : KC541LoginListener {
                override fun start() {
                    showDialog()
                }

                override fun finish() {
                    dismissDialog()
                }

                override fun loginFail(tip: String) {
                    showTipDialog(tip)
                }

                // The tip text is ignored; only a true flag is posted.
                override fun loginSuccess(tip: String) {
                    loginSuccess.value = true
                }

                override fun resetPassword(authId: Int?) {
                    updatePassword.value = authId
                }

                // Goes to languageInfoByLogin rather than languageInfo, so a language mismatch
                // found at login can be told apart from the language returned by
                // requestSystemInfo.
                override fun noSameLanguage(languageBean: LanguageBean) {
                    Timber.tag("Test").d("登录时检测语言不一致: ${languageBean.languageName}")
                    languageInfoByLogin.value = languageBean
                }
            }
        }.execute()
    }

    /**
     * 请求语言
     */
    fun requestSystemInfo() {
        KC541StatusTask().apply {
            statusInfoListener = object : KC541StatusInfoListener {
                override fun start() {
                    showDialog()
                }

                override fun finish() {
                    dismissDialog()
                }

                override fun failTip(tip: String) {
                    showTipDialog(tip)
                }

                override fun getLanguage(language: LanguageBean) {
                    languageInfo.value = language
                }

                // Device failures raise no toast; start and finish still open and close the
                // waiting dialog.
                override fun deviceFail(tip: String) {
                    //这个不处理
                }
            }
        }.execute()
    }

    /**
     * 修改密码
     */
    fun requestUpdatePassword(authId: Int, password: String, oldPassword: String) {
        // The waiting dialog is shown here because the callback's onStart is empty; onfinish
        // closes it.
        showDialog()
        val object1 = JSONObject()
        object1["auth_id"] = authId
        object1["first_login"] = 1
        // Both passwords are sent as MD5 hex digests forced to lowercase, and first_login is
        // always 1.
        object1["cur_pwd"] = EncryptUtils.encryptMD5ToString(oldPassword).lowercase()
        object1["new_pwd"] = EncryptUtils.encryptMD5ToString(password).lowercase()
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.updateUserPwd())
            .setJson(object1.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {

                }

                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(t: String) {
                    try {
                        // Only the "name" field of the response is shown. A missing or empty name
                        // shows nothing, and unparseable JSON is only logged. No LiveData is
                        // updated on success.
                        val text = JSON.parseObject(t).getString("name")
                        if (!TextUtils.isEmpty(text)) {
                            showTipDialog(text)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(error: String?, e: Exception) {
                    Timber.tag("Test").d(e, "请求登录异常：")
                    // Every failure shows the same localized retry message, whatever the error.
                    showTipDialog(StringUtils.getString(R.string.网络提示_请稍后重试))
                }

            }).excuse()
    }
}
