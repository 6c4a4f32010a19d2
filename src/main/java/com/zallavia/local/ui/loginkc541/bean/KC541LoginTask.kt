/*
 * Logs into a KC541 device through a chain of asynchronous steps, each started from the previous
 * step's callback: device lookup, then a status request, then the credential POST. The device
 * found in the first step is held in mDeviceBean and published to DeviceUtil only after a
 * successful login. The status reply decides whether login is attempted, and its gm_time value
 * becomes part of the credentials. loginListener must be assigned before execute; each outcome
 * branch calls finish before its result callback.
 */
package com.zallavia.local.ui.loginkc541.bean

import android.util.Base64
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.base.http.callback.SimpleContainHeadCallback
import com.zallavia.local.ui.loginkc541.listener.KC541LoginListener
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import com.zallavia.main.ui.language.LanguageBean
import com.zallavia.main.util.LanUtils
import timber.log.Timber
import java.nio.charset.Charset

/**
 * KC541 系列 登录任务
 */
class KC541LoginTask constructor(val userName: String, val password: String) {
    /**
     * Receives start, then finish followed by an outcome callback. It must be set before execute,
     * because a null listener silently drops every notification.
     */
    var loginListener: KC541LoginListener? = null

    /**
     * Device from the first step, kept until login succeeds so that a failed attempt never reaches
     * DeviceUtil.deviceBean.
     */
    private var mDeviceBean: DeviceBean? = null

    /**
     * Returns at once; every result arrives later through loginListener.
     */
    fun execute() {
        loginListener?.start()
        //是否加密设备
        requestSystemInfo()
    }

    //是否加密设备
    private fun requestSystemInfo(){
        // Step one: only a device that DeviceUtil accepts as KC541 continues to the status
        // request. Any other device, or a failed lookup, ends the flow with a failure message.
        WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {
            override fun getDevice(deviceBean: DeviceBean) {
                //是加密设备
                Timber.tag("Test").d("是否加密设备: 成功")
                mDeviceBean = deviceBean
                if (DeviceUtil.isKC541Device(deviceBean)) {
                    //KC541系列设备
                    requestStatusInfo()
                } else {
                    //不是KC541系列设备
                    loginListener?.finish()
                    loginListener?.loginFail(StringUtils.getString(R.string.非工商业储能系统))
                }
            }

            override fun onFail(error: String?, e: java.lang.Exception?) {
                //非加密设备
                Timber.tag("Test").d("是否加密设备 失败: $error")
                loginListener?.finish()
                loginListener?.loginFail(StringUtils.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * Step two: a POST with no body to the KC541 status endpoint. The parsed reply decides the
     * language check and whether login runs.
     */
    private fun requestStatusInfo(){
        ZallaviaHttp.ZallaviaBuild<KC541StatusInfo>()
            .setUrl(API.getStatusInfoKC541())
            .setMode(ZallaviaHttpMode.POST)
            .setCallback(object : SimpleCallback<KC541StatusInfo> {
                override fun onStart() {

                }

                override fun onSuccess(t: KC541StatusInfo?) {
                    dealStatusInfo(t)
                }

                override fun onFail(error: String?, e: java.lang.Exception?) {
                    Timber.tag("Test").d(e, "请求心跳异常：")
                    loginListener?.finish()
                    loginListener?.loginFail(StringUtils.getString(R.string.网络提示_请稍后重试))
                }

                override fun onfinish() {

                }
            }).excuse()
    }

    /**
     * A null reply ends as a failure. Otherwise the app language key must match the device
     * language: ZH needs id 1, EN needs 2 and PL needs 3. On a mismatch the flow ends with
     * noSameLanguage, carrying the language the app should switch to. Any other language value
     * skips the check.
     */
    private fun dealStatusInfo(t: KC541StatusInfo?) {
        val data = t
        if (data == null) {
            //请求数据失败
            loginListener?.finish()
            loginListener?.loginFail(StringUtils.getString(R.string.网络提示_请稍后重试))
        } else {
            //语言
            val language = data.language
            if (language == KC541LanguageStatus.LANGUAGE_ZH) {
                val languageKeyId = LanUtils.getLanguageKeyId()
                Timber.tag("Test").d("登录：当前系统语言：" + data.language
                        + ";当前App语言：" + languageKeyId)
                if (languageKeyId != 1) {
                    //两者不符合
                    loginListener?.finish()
                    loginListener?.noSameLanguage(LanguageBean(1, "中文", false))
                    return
                }
            } else if (language == KC541LanguageStatus.LANGUAGE_EN) {
                val languageKeyId = LanUtils.getLanguageKeyId()
                Timber.tag("Test").d("登录：当前系统语言：" + data.language
                        + ";当前App语言：" + languageKeyId)
                if (languageKeyId != 2) {
                    //两者不符合
                    loginListener?.finish()
                    loginListener?.noSameLanguage(LanguageBean(2, "English", false))
                    return
                }
            } else if (language == KC541LanguageStatus.LANGUAGE_PL) {
                val languageKeyId = LanUtils.getLanguageKeyId()
                Timber.tag("Test").d("登录：当前系统语言：" + data.language
                        + ";当前App语言：" + languageKeyId)
                if (languageKeyId != 3) {
                    //两者不符合
                    loginListener?.finish()
                    loginListener?.noSameLanguage(LanguageBean(3, "Polski", false))
                    return
                }
            }
            // Login runs unless the device reports a system upgrade. gm_time from the status reply
            // is passed on as the timestamp in the credentials.
            if (data.upgrade_status != KC541UpgradeStatus.UPGRADE_STATUS_SYSTEM) {
                //登录
                requestLogin(userName, password, data.gm_time)
            } else {
                //设备正在升级中，请稍后重试。
                loginListener?.finish()
                loginListener?.loginFail(StringUtils.getString(R.string.本地登录_设备正在升级中))
            }
        }
    }

    /**
     * Builds the credential text "user:MD5hex(password):apTime", then encodes it as UTF-8 and
     * Base64 with no line breaks. For example, user "admin" with apTime 1700000000 gives
     * "admin:<32 hex chars>:1700000000" before encoding. A null apTime is written as the text
     * "null".
     */
    private fun requestLogin(userName: String, password: String, apTime: Long?){
        val data = "$userName:${EncryptUtils.encryptMD5ToString(password)}:$apTime"
        val encode = Base64.encodeToString(data.toByteArray(Charset.forName("utf-8")), Base64.NO_WRAP)

        // The request body is {"type":0,"auth":<encoded credentials>}.
        val jsonObject = JSONObject()
        jsonObject["type"] = 0
        jsonObject["auth"] = encode

        ZallaviaHttp.ZallaviaBuild<LoginKC541Bean>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.userLoginKC541())
            .setJson(jsonObject.toJSONString())
            .setCallback(object : SimpleContainHeadCallback<LoginKC541Bean> {
                override fun onStart() {

                }

                // Stores the session cookie from the response headers. If Set-Cookie is a list,
                // only its first entry is kept, and a non-String entry stores null. If it is a
                // plain string, it is stored as is. Any other shape is ignored.
                override fun header(map: Map<String, Any?>) {
                    if (map.containsKey("Set-Cookie")) {
                        val cookie = map["Set-Cookie"]
                        if (cookie is ArrayList<*>) {
                            //集合
                            if (cookie.isNotEmpty()) {
                                DeviceUtil.setKC541Cookie(cookie[0] as? String)
                            }
                        } else if (cookie is String) {
                            //字符串
                            DeviceUtil.setKC541Cookie(cookie)
                        }
                    }
                }

                // Exceptions thrown by dealLoginInfo are caught and printed here, so a throw skips
                // the listener calls that come after it.
                override fun onSuccess(t: LoginKC541Bean?) {
                    try {
                        dealLoginInfo(t)
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }

                override fun onFail(error: String?, e: java.lang.Exception?) {
                    Timber.tag("Test").d(e, "请求登录异常：")
                    loginListener?.finish()
                    loginListener?.loginFail(StringUtils.getString(R.string.本地登录_设备正在升级中))
                }

                override fun onfinish() {

                }
            }).excuse()
    }

    /**
     * Any code other than LOGIN_SUCCESS counts as a failure. LOGIN_RESET_PASSWORD is sent to
     * resetPassword with auth_id. In every other failure, the reply's name text is the failure
     * reason, or a fallback message when the reply or name is null.
     */
    private fun dealLoginInfo(loginKC541Bean: LoginKC541Bean?) {
        val data = loginKC541Bean
        if (data == null || data.code != LoginCode.LOGIN_SUCCESS) {
            //登录失败
            if (data == null || data.code != LoginCode.LOGIN_RESET_PASSWORD) {
                loginListener?.finish()
                loginListener?.loginFail(data?.name ?: StringUtils.getString(R.string.网络提示_请稍后重试))
            } else {
                loginListener?.finish()
                loginListener?.resetPassword(data.auth_id)
            }
        } else {
            //登录成功
            when (data.auth_index) {
                // auth_index 0 and 3 both map to the manufacturer role. Values not listed here
                // leave RoleUtil.role unchanged.
                0, 3 -> {
                    //制造商角色
                    RoleUtil.role = Role.MANUFACTURERROLE
                }
                1 -> {
                    //用户角色
                    RoleUtil.role = Role.USERROLE
                }
                2 -> {
                    //工程师角色
                    RoleUtil.role = Role.ENGINEERROLE
                }
            }
            // Publishes the device only now, so DeviceUtil.deviceBean changes only on success. If
            // no device was stored, the previous value is kept.
            mDeviceBean?.let {
                DeviceUtil.deviceBean = it
            }

            loginListener?.finish()
            // The reply's name field serves as the success message, with a fallback string when it
            // is null.
            loginListener?.loginSuccess(data.name ?: StringUtils.getString(R.string.登录成功))
        }
    }
}
