/*
 * Checks registration input and runs the register flow over HTTP, reporting each outcome to
 * observers as a RegisterAction on the action live data. The usual order is verifyBeforeSendCode,
 * then sendVerCode, then register. sendVerCode is what makes register possible: after a successful
 * send it records that a code was fetched, along with the country code and mobile it was sent to,
 * and checkRegistParam later requires those values. Input errors show a toast and stop before any
 * request is made, while server and transport results become action events. Failures caused by
 * TokenException are dropped and emit no event.
 */
package com.zallavia.main.ui.register

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.other.AppConfig
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.util.AESUtil
import com.zallavia.main.util.AppUtils

class RegisterVm : BaseVM() {
    /**
     * Observers read the step name and message from each RegisterAction, for example
     * "startWaiting", "ver_code_send" or REGISTER_FAIL. Each new assignment replaces the previous
     * value.
     */
    val action = BaseLiveData<RegisterAction>()

    // 是否已成功获取验证码
    private var mIsFetchCode = false

    // 国家码
    private var mCC: String? = null

    // 手机号
    private var mMobile: String? = null
    /**
     * Returns true only when every check passes. The SN check and the email or phone check each
     * run on their own, so one call can show several toasts. The code, password, agreement and
     * fetched-code checks form a chain, and each runs only if the one before passed. Example: a
     * blank SN and a blank code give two toasts and return false.
     */
    private fun checkRegistParam(
        context: Context,
        pn: String?,
        email: String?,
        cc: String,
        phoneNum: String,
        code: String?,
        password: String,
        agree: Boolean,
        registerType: Int,
    ): Boolean {
        var pn_ok = false
        var email_ok = false
        var mobile_ok = false
        var code_ok = false
        var password_ok = false
        var rule_ok = false
        // 非当前注册方式的校验直接视为通过（1：邮箱，0：手机号）
        if (registerType != 1) {
            email_ok = true
        }
        // A registerType other than 0 or 1 marks both the email and the mobile flag as passed, and
        // neither check below runs.
        if (registerType != 0) {
            mobile_ok = true
        }
        if (StringUtils.isTrimEmpty(pn)) {
            ToastUtils.showShort(context.getString(R.string.SN不能为空))
        } else if (isLetterOrDigit(pn!!) && pn.length <= 20) {
            pn_ok = true
        } else {
            ToastUtils.showShort(R.string.设备串号为20位不符合规范)
        }

        // 检查email 是否有效
        if (registerType == 1) {
            if (StringUtils.isTrimEmpty(email)) {
                ToastUtils.showShort(context.getString(R.string.邮箱不能为空))
            } else if (email!!.trim { it <= ' ' }.length > 100) {
                ToastUtils.showShort(context.getString(R.string.邮箱格式错误))
            } else if (!AppUtils.isEmailValid(email)) {
                ToastUtils.showShort(context.getString(R.string.邮箱格式错误))
            } else
                email_ok = true
        }

        // 检查注册用的国家码，手机号是否有效
        if (registerType == 0) {
            if (StringUtils.isTrimEmpty(cc)) {
                ToastUtils.showShort(context.getString(R.string.立即注册_国家码不能为空))
            } else if (cc.length >= 6) {
                ToastUtils.showShort(context.getString(R.string.公共_格式错误))
            } else if (StringUtils.isTrimEmpty(phoneNum)) {
                ToastUtils.showShort(context.getString(R.string.账号_手机号不能为空))
            } else if (phoneNum.length !in 1..30) {
                ToastUtils.showShort(context.getString(R.string.公共_格式错误))
            } else {
                // 检查手机号码是否有效
                if (StringUtils.isTrimEmpty(mMobile)) {
                    ToastUtils.showShort(context.getString(R.string.公共_格式错误))
                } else {
                    // 检查 code 和 mobile 是否和注册时获取验证码的一致
                    if (mCC != cc || mMobile != phoneNum) {
                        ToastUtils.showShort(context.getString(R.string.公共_格式错误))
                    } else
                        mobile_ok = true
                }

            }
        }
        if (StringUtils.isTrimEmpty(code)) {
            ToastUtils.showShort(context.getString(R.string.验证码不能为空))
        } else
            code_ok = true
        // The password is checked only after a code has been entered, so one call shows at most
        // one toast from this chain.
        if (code_ok) {
            if (StringUtils.isTrimEmpty(password)) {
                ToastUtils.showShort(context.getString(R.string.本地登录_密码不能为空))
            } else if (password.length < CommonConfig.PASSWORD_LENGTH_MIN || password.length > CommonConfig.PASSWORD_LENGTH_MAX) {
                ToastUtils.showShort(context.getString(R.string.账户_密码规则))
            } else if (!isLetterDigit(password)) {
                ToastUtils.showShort(context.getString(R.string.账户_密码规则))
            } else
                password_ok = true
        }
        if (password_ok) {
            if (!agree) {
                ToastUtils.showShort(context.getString(R.string.请先同意用户服务协议))
            } else
                rule_ok = true
        }
        if (rule_ok) {
            // The fetched-code flag is checked last, so its toast appears only when every other
            // chained check has passed. This class sets the flag to true and never clears it.
            if (!mIsFetchCode) {
                ToastUtils.showShort(context.getString(R.string.请先获取验证码))
            } else return pn_ok && mobile_ok && email_ok && code_ok && password_ok
        }
        return false
    }

    /**
     * 发送验证码，registerType：0 手机号，1 邮箱
     */
    fun sendVerCode(
        lifecycleOwner: LifecycleOwner, context: Context, cc: String,
        sn: String,
        phoneNum: String,
        email: String,
        registerType: Int,
        type: Int,
        sceneId: String = "",
        captchaVerifyParam: String = "",
        randomNumber: String
    ) {
        // Phone input is checked with the same limits as checkRegistParam. Any registerType other
        // than 0 is treated as email and only needs a non-blank email.
        if (registerType == 0) {
            if (StringUtils.isTrimEmpty(cc)) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.区号不能为空)
                )
                return
            }
            if (cc.length > 5) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.区号格式错误)
                )
                return
            }
            if (StringUtils.isTrimEmpty(phoneNum)) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.账号_手机号不能为空)
                )
                return
            }
            if (phoneNum.length !in 1..30) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.手机号格式错误)
                )
                return
            }

        } else {
            if (StringUtils.isTrimEmpty(email)) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.邮箱不能为空)
                )
                return
            }
        }
        EasyHttp.post(lifecycleOwner)
            .api(SendSingleSmsApi().apply {
                this.sceneId = AppConfig.CAPTCHA_SCENE_ID

                // Note the mapping: registerType 1 becomes the API's accountType 1 (email), and
                // any other registerType becomes accountType 2 (phone).
                if (registerType == 1) {
                    this.email = email
                    this.accountType = 1
                } else {
                    this.accountType = 2
                    this.countryCode = cc
                    this.mobile = phoneNum
                }
                // Blank sn and captchaVerifyParam are left null rather than sent as empty strings.
                if (sn.isNotEmpty()) {
                    this.sn = sn
                }
                this.randomNumber = randomNumber
                this.type = type
                if (captchaVerifyParam.isNotEmpty()) {
                    this.captchaVerifyParam = captchaVerifyParam
                }
            })
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    // Only a non-null response with code 0 counts as success. Any other code, or a
                    // null result, goes to the fail branch.
                    if (result != null && result.code == 0) {
                        LogUtils.d("发送验证码成功：${result?.message}")
                        mIsFetchCode = true
                        // cc and phoneNum are stored even when the code was sent to an email.
                        // checkRegistParam compares them only for phone registration.
                        mCC = cc
                        mMobile = phoneNum
                        action.value = RegisterAction("ver_code_send", "")
                    } else {
                        LogUtils.d("发送验证码失败：${result?.message}, code:${result?.code}")
                        // When the server gives no message, the generic retry text is used, so
                        // observers always receive a non-null message.
                        if (result?.message == null) {
                            action.value =
                                RegisterAction(
                                    "ver_code_send_fail",
                                    (context.resources.getString(R.string.网络提示_请稍后重试))
                                )
                        } else {
                            action.value =
                                RegisterAction(
                                    "ver_code_send_fail",
                                    (result?.message!!)
                                )
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A TokenException ends the call silently, with no event for observers.
                    if (e is TokenException) {
                        return
                    }
                    LogUtils.d("发送验证码失败：${e?.message}")
                    // Transport failures emit "showToast" rather than "ver_code_send_fail", so
                    // observers handle them through a separate path.
                    action.value =
                        RegisterAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                }
            })


    }

    fun register(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        registerType: Int,
        pn: String?,
        email: String?,
        cc: String,
        phoneNum: String?,
        code: String?,
        password: String,
        agree: Boolean,
        randomString: String?
    ) {
        // The `!!` on phoneNum and code throws a NullPointerException before any validation runs
        // if either is null.
        val checkResult =
            checkRegistParam(
                context,
                pn,
                email,
                cc,
                phoneNum!!,
                code!!,
                password,
                agree,
                registerType
            )
        if (!checkResult) return

        // "startWaiting" is emitted only after validation passes. Neither response path below
        // emits "stopWaiting".
        action.value =
            RegisterAction(
                "startWaiting", (context.resources.getString(R.string.注册中))
            )
        EasyHttp.post(lifecycleOwner)
            .api(RegisterApi().apply {
                if (registerType == 1) {
                    this.setEmail(email)
                    this.setType(1) // 设置注册方式为 email
                }
                // When registerType is neither 0 nor 1, neither branch runs and no account type is
                // set on the request.
                if (registerType == 0) {
                    this.setCountryCode(cc)
                    this.setMobile(phoneNum)
                    this.setType(2)
                }
                this.setSn(pn)
                this.setCode(code)
                // The password is validated in plain form but sent only in the form returned by
                // AESUtil.aesEncoder.
                this.setPassword(AESUtil.aesEncoder(password))
                this.setRandomNumber(randomString)
            })
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    if (result != null && result.code == 0) {
                        action.value =
                            RegisterAction(RegisterAction.REGISTER_SUCCESS, "")

                    } else {
                        // The server message takes priority. The retry text is used only when that
                        // message is null.
                        action.value =
                            RegisterAction(
                                RegisterAction.REGISTER_FAIL,
                                result?.message
                                    ?: context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }

                    // An exception without a message falls back to the generic retry text.
                    action.value = RegisterAction(
                        RegisterAction.REGISTER_FAIL,
                        e?.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }

    /**
     * 发送验证码前的校验，accountType：0 手机号，其他为邮箱
     */
    fun verifyBeforeSendCode(
        lifecycleOwner: LifecycleOwner, context: Context,
        email: String?,
        mobile: String?,
        type: Int?,
        accountType: Int?,
        countryCode: String?,
        sn: String? = null,
    ) {
        // accountType 0 checks the country code and mobile. Every other value, including null,
        // checks only the email.
        if (accountType == 0) {
            if (StringUtils.isTrimEmpty(countryCode)) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.区号不能为空)
                )
                return
            }
            // A null countryCode counts as length 0 here, though the isTrimEmpty check above has
            // already rejected null.
            if ((countryCode?.length ?: 0) > 5) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.区号格式错误)
                )
                return
            }

            if (StringUtils.isTrimEmpty(mobile)) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.账号_手机号不能为空)
                )
                return
            }
            if ((mobile?.length ?: 0) !in 1..30) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.手机号格式错误)
                )
                return
            }

        } else {
            if (StringUtils.isTrimEmpty(email)) {
                ToastUtils.showShort(
                    context.resources.getString(R.string.邮箱不能为空)
                )
                return
            }
        }
        // "startWaiting" is emitted before the request, and both response paths later emit
        // "stopWaiting".
        action.value = RegisterAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(VerifyBeforeSendCodeApi().apply {
                // Only accountType 1 sends the email, with API accountType 1. Every other value,
                // including null, sends the country code and mobile with API accountType 2.
                if (accountType == null || accountType != 1) {
                    setAccountType(2)
                    setCountryCode(countryCode)
                    setMobile(mobile)
                } else {
                    setEmail(email)
                    setAccountType(1)
                }
                if (sn != null && sn.isNotEmpty()) {
                    setSn(sn)
                }
                setType(type)
            })
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    if (result != null && result.code == 0) {
                        action.value =
                            RegisterAction("action_before_check_success")

                    } else {
                        action.value =
                            RegisterAction("action_before_check_fail")

                    }
                    // On success or a server error, the result event is set first and
                    // "stopWaiting" second, so the last value held is "stopWaiting".
                    action.value = RegisterAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    // Here "stopWaiting" is emitted before the TokenException check. Even an
                    // ignored token failure therefore ends the waiting state, and other failures
                    // then set "action_before_check_fail".
                    action.value = RegisterAction("stopWaiting")
                    if (e is TokenException) {
                        return
                    } else
                        action.value = RegisterAction("action_before_check_fail")


                }
            })
    }

    /**
     * Returns true only when the string holds at least one digit and at least one letter. Any
     * other characters are ignored, so "a1!" passes. Character.isLetter also accepts non-Latin
     * letters.
     */
    fun isLetterDigit(str: String): Boolean {
        var isDigit = false //定义一个boolean值，用来表示是否包含数字
        var isLetter = false //定义一个boolean值，用来表示是否包含字母
        for (i in 0 until str.length) { //循环遍历字符串
            if (Character.isDigit(str[i])) { //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(str[i])) { //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }
        return isDigit && isLetter
    }

    /**
     * Returns true when any character is a letter or a digit. An empty string or "###" returns
     * false.
     */
    fun isLetterOrDigit(str: String): Boolean {
        var isDigit = false //定义一个boolean值，用来表示是否包含数字
        var isLetter = false //定义一个boolean值，用来表示是否包含字母
        for (i in 0 until str.length) { //循环遍历字符串
            if (Character.isDigit(str[i])) { //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(str[i])) { //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }
        return isDigit || isLetter
    }


}
