/*
 * Runs a two-step password reset: validationCode checks a verification code for a phone or email
 * account, and updatePassword submits a new password with a sign value. Both steps report every
 * outcome through the single action live data, as a ForgetPasswordAction holding a kind and a
 * message. Input errors become "showToast" actions before any request is sent. Requests go through
 * EasyHttp bound to the given lifecycle owner, and a TokenException failure emits nothing.
 */
package com.zallavia.main.ui.forgetpwd

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.util.AESUtil
import com.zallavia.main.util.AppUtils

class ForgetPasswordVm : BaseVM() {


    /**
     * The one channel to the observing screen. It is created lazily on first access, so observers
     * and every post share the same instance.
     */
    val action : BaseLiveData<ForgetPasswordAction> by lazy { BaseLiveData() }

    /**
     * validaType 0 selects the phone path and 1 the email path; any other value does nothing after
     * the code check. randomNumber defaults to six digits: Math.random() lies in [0,1), so
     * (r*9+1)*100000 lies in [100000, 1000000), e.g. r=0.5 gives 550000. The default is recomputed
     * on each call.
     */
    fun validationCode(lifecycleOwner: LifecycleOwner, context: Context, validaType:Int, code:String,cc:String,phone:String,email:String,type:Int,randomNumber:String=((Math.random() * 9 + 1) * 100000).toInt().toString()){

        if(code.isNullOrEmpty()){
            action.postValue(ForgetPasswordAction("showToast",context.resources.getString(R.string.验证码不能为空)))
            return
        }
        // An empty phone is reported before an empty country code. cc is only checked here and is
        // not put into the request.
        if (validaType == 0){
            if(phone.isEmpty()){
                action.postValue(ForgetPasswordAction("showToast",context.resources.getString(R.string.账号_手机号不能为空)))
            } else if(cc.isEmpty()){
                action.postValue(ForgetPasswordAction("showToast",context.resources.getString(R.string.立即注册_国家码不能为空)))
            } else {
                EasyHttp.post(lifecycleOwner).api(ForgetPasswordByPhone().apply {
                    this.mobile = phone
                    this.randomNumber = randomNumber
                    this.valuidCode = code
                    this.type = type
                }).request(object : OnHttpListener<BaseResponse<Any>> {
                    override fun onSucceed(result: BaseResponse<Any>?) {
                        // A response code of 0 counts as success, and data is cast to String and
                        // emitted as the message of VALIDATION_SUCCESS.
                        if (result != null && result.code == 0) {
                            action.postValue(ForgetPasswordAction(ForgetPasswordAction.VALIDATION_SUCCESS, result.data as String))
                        } else {
                            action.postValue(ForgetPasswordAction(ForgetPasswordAction.VALIDATION_FAIL, result?.message!!))
                        }
                    }

                    override fun onFail(e: Exception) {
                        if (e is TokenException) {
                            return
                        }
                        // Sets the value directly instead of posting it, so it is applied on the
                        // thread that delivers the callback.
                        action.value = ForgetPasswordAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                })
            }

        } else if(validaType ==1){
            // Emptiness is checked before format via AppUtils.isEmailValid. The type argument is
            // not sent on this path.
            if (email.isEmpty()){
                action.postValue(ForgetPasswordAction("showToast",context.resources.getString(R.string.邮箱不能为空)))
            }else if (!AppUtils.isEmailValid(email)){
                action.postValue(ForgetPasswordAction("showToast",context.resources.getString(R.string.邮箱格式错误)))
            }else{
                EasyHttp.post(lifecycleOwner).api(ForgetPasswordByEmail().apply {
                    this.codeRandom = randomNumber
                    this.validateCode = code
                    this.email = email
                }).request(object : OnHttpListener<BaseResponse<Any>> {
                    override fun onSucceed(result: BaseResponse<Any>?) {
                        if (result != null && result.code == 0) {
                            action.postValue(ForgetPasswordAction(ForgetPasswordAction.VALIDATION_SUCCESS, result.data as String))
                        } else {
                            action.postValue(ForgetPasswordAction(ForgetPasswordAction.VALIDATION_FAIL, result?.message!!))
                        }
                    }

                    override fun onFail(e: Exception) {
                        if (e is TokenException) {
                            return
                        }
                        action.value = ForgetPasswordAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                })
            }

        }
    }

    /**
     * Returns the message for the first rule that fails, or null when all pass. The rules are
     * checked in this order: empty password, empty confirmation, mismatch, length outside the
     * inclusive range PASSWORD_LENGTH_MIN to PASSWORD_LENGTH_MAX, and no letter or no digit.
     */
    private fun checkPwd(context: Context,pwd:String,newPwd:String):String?{
        if(pwd.isEmpty()){
            return context.resources.getString(R.string.密码不能为空)
        }
        if(newPwd.isEmpty()){
            return context.resources.getString(R.string.确认密码不能为空)
        }
        if(pwd != newPwd){
            return context.resources.getString(R.string.账户_密码不一致)
        }
        if(pwd.length < CommonConfig.PASSWORD_LENGTH_MIN || pwd.length >CommonConfig.PASSWORD_LENGTH_MAX){
            return context.resources.getString(R.string.账户_密码规则)
        }
        if(!isLetterDigit(pwd)){
            return context.getString(R.string.账户_密码规则)
        }

        return null
    }

    /**
     * Characters that are neither letters nor digits are ignored, so "ab1!" passes and "abc!"
     * fails. An empty string returns false. Character.isLetter also counts non-Latin letters.
     */
    fun isLetterDigit(str: String): Boolean {
        var len = str.length //字符串长度
        var letterCount = 0 //字母个数
        var digitCount = 0 //数字个数
        for (i in 0 until len) { //循环遍历每一位，判断它是数字、字母
            if (Character.isDigit(str[i])) { //如果是数字，则将数字总数加一
                digitCount++
            } else if (Character.isLetter(str[i])) {
                letterCount++
            }
        }
        return letterCount != 0 && digitCount != 0 //只要同时有字母和数字即返回true
    }


    /**
     * Runs checkPwd first and posts its message if one is returned. The request carries the phone
     * with type 0 when validaType is 0; any other value sends the email with type 1.
     */
    fun updatePassword(lifecycleOwner: LifecycleOwner, context: Context,validaType: Int,pwd:String,newPwd:String,valuidSign:String,email: String,phone: String){
        val msg = checkPwd(context,pwd,newPwd)
        if (msg != null){
            action.postValue(ForgetPasswordAction("showToast",msg!!))
            return
        }
        EasyHttp.post(lifecycleOwner).api(UpdatePassword().apply {
            if (validaType == 0){
                this.setMobile(phone)
                this.setType(0)
            }else{
                this.setEmail(email)
                this.setType(1)
            }
            this.setValuidSign(valuidSign)
            // checkPwd has already required pwd to equal newPwd, so the entered password is what
            // gets AES-encoded and sent.
            this.setPassword(AESUtil.aesEncoder(newPwd))
        }).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result != null && result.code == 0) {
                    // Success carries an empty message, since there is no data to pass on.
                    action.postValue(ForgetPasswordAction(ForgetPasswordAction.UPDATE_SUCCESS, ""))
                } else {
                    action.postValue(ForgetPasswordAction(ForgetPasswordAction.UPDATE_FAIL, result?.message!!))
                }
            }

            override fun onFail(e: Exception) {
                if (e is TokenException) {
                    return
                }
                action.value = ForgetPasswordAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })

    }
}
