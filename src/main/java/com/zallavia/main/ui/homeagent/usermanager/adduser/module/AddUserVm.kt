/*
 * Runs the add-user screen: it checks the input for a new user, posts the registration, loads
 * country dial codes, and loads the logged-in agent's user and company data. Every result goes
 * into a BaseLiveData field for the UI to observe. The action field carries UI commands built from
 * RegisterAction with the strings "startWaiting", "stopWaiting" or "showToast" plus a text. For an
 * admin user, loadPersonInfo calls loadCompanyInfo from its success callback. In that case the
 * company name, not the user's own companyName, fills userName.
 */
package com.zallavia.main.ui.homeagent.usermanager.adduser.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.homeagent.agentmanager.api.ListCountryCode
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.mine.api.GetAgentCompany
import com.zallavia.main.ui.homeagent.mine.api.GetAgentUser
import com.zallavia.main.ui.homeagent.usermanager.adduser.api.CustomerRegisterDelegate
import com.zallavia.main.ui.homeagent.usermanager.adduser.bean.UserBean
import com.zallavia.main.ui.register.RegisterAction
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.LanUtils

class AddUserVm : BaseVM() {
    /**
     * UI command channel; in this class the first argument is always "startWaiting", "stopWaiting"
     * or "showToast", and the second is the loading or toast text.
     */
    val action = BaseLiveData<RegisterAction>()
    /**
     * Holds the server's user on code 0 and null after an error response or a non-token failure; a
     * null response body leaves it untouched.
     */
    val addUserResult = BaseLiveData<UserBean>()

    /**
     * Set only by dealCountruInfo, after a whole response has parsed without an exception.
     */
    val countryCodes = BaseLiveData<List<CountryCodeBean>>()

    //用户名称，如果是代理商用户时，从company获取
    val userName = BaseLiveData<String>()

    /**
     * Updated only when loadPersonInfo runs with refreshInfo true.
     */
    val companyId = BaseLiveData<String>()

    /**
     * True when the loaded user's companyId is "1" or the locally stored login user's companyType
     * is 2.
     */
    val canSelectAgent = BaseLiveData<Boolean>()


    //检测注册参数
    private fun checkRegistParam(
        context: Context, companyIdParam: String?, emailParam: String?,
        areaParam: String?, phoneNumParam: String?, registerType: Int,
    ): Boolean {
        // Checks do not stop at the first failure: the company check and the type-specific checks
        // both run, so two toasts can appear. Within one type, the else-if chain shows only the
        // first error.
        var isValidCheck = true

        if (StringUtils.isTrimEmpty(companyIdParam)) {
            ToastUtils.showShort(context.getString(R.string.新建用户_请选择代理商))
            isValidCheck = false
        }

        // registerType 1 validates email, 0 validates area code and phone; any other value checks
        // only the company id.
        if (registerType == 1) {
            if (StringUtils.isTrimEmpty(emailParam)) {
                ToastUtils.showShort(context.getString(R.string.邮箱不能为空))
                isValidCheck = false
            } else if (emailParam!!.trim { it <= ' ' }.length > 100) {
                ToastUtils.showShort(context.getString(R.string.邮箱长度限制))
                isValidCheck = false
            } else if (!AppUtils.isEmailValid(emailParam)) {
                ToastUtils.showShort(context.getString(R.string.邮箱格式错误))
                isValidCheck = false
            }
        }

        if (registerType == 0) {
            // apply returns the same Boolean it received, so the toast is only a side effect and
            // the if still tests emptiness.
            if (StringUtils.isTrimEmpty(areaParam).apply {
                    if (this) {
                        ToastUtils.showShort(context.getString(R.string.区号不能为空))
                    }
                }) {
                isValidCheck = false
            } else if (areaParam!!.length > 5) {
                ToastUtils.showShort(context.getString(R.string.区号格式错误))
                isValidCheck = false

            } else if (StringUtils.isTrimEmpty(phoneNumParam).apply {
                    if (this) {
                        ToastUtils.showShort(context.getString(R.string.立即注册_手机号为空))
                    }
                }) {
                isValidCheck = false
            }
        }

        return isValidCheck
    }

    fun register(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        registerType: Int,
        companyIdParam: String?,
        emailParam: String?,
        areaParam: String?,
        phoneNumParam: String?,
    ) {

        /**
         * 检测注册参数
         */
        if (!checkRegistParam(
                context,
                companyIdParam,
                emailParam,
                areaParam,
                phoneNumParam,
                registerType
            )
        ) return

        // Waiting starts only after validation passes, so rejected input never shows the loading
        // state.
        action.value = RegisterAction("startWaiting", context.getString(R.string.加载中))
        // Only the fields for the chosen registerType are set; the other kind's fields are left at
        // their defaults.
        val registerRequest = EasyHttp.post(lifecycleOwner).api(CustomerRegisterDelegate().apply {
            this.companyId = companyIdParam
            if (registerType == 1) {
                this.email = emailParam
            }
            if (registerType == 0) {
                this.countryCode = areaParam
                this.mobile = phoneNumParam
            }
        })

        registerRequest.request(object : OnHttpListener<BaseResponse<UserBean>> {
            override fun onSucceed(result: BaseResponse<UserBean>?) {
                action.value = RegisterAction("stopWaiting", context.getString(R.string.加载中))
                result?.let {
                    it?.run {
                        // Code 0 is success. Any other code shows the server message, or the
                        // generic retry text when there is none, and clears addUserResult.
                        if (this.code == 0) {
                            addUserResult.value = this.data
                        } else {
                            if (this.message != null) {
                                action.value = RegisterAction("showToast", this.message!!)

                            } else {
                                action.value = RegisterAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))

                            }
                            addUserResult.value = null
                        }
                    }
                }

            }

            override fun onFail(e: Exception?) {
                // A TokenException returns here before any stopWaiting is posted.
                if (e is TokenException) return
                action.value = RegisterAction("stopWaiting", context.getString(R.string.加载中))
                if (e is TokenException) return
                action.value = RegisterAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                addUserResult.value = null

            }
        })

    }

    /**
     * Fetches the dial-code list as a raw JSON string in data and hands it to dealCountruInfo.
     */
    fun listCountryCode(lifecycleOwner: LifecycleOwner, context: Context) {
        action.value = RegisterAction("startWaiting", "")
        val registerRequest = EasyHttp.get(lifecycleOwner).api(ListCountryCode().apply { })
        registerRequest.request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(result: BaseResponse<String>?) {
                action.value = RegisterAction("stopWaiting", "")
                result?.let {
                    it?.run {
                        if (this.code == 0) {
                            // Null or empty data leaves countryCodes as it was.
                            if (!TextUtils.isEmpty(data)) {
                                dealCountruInfo(data!!)
                            }

                        } else {
                            if (this.message != null) {
                                action.value = RegisterAction("showToast", this.message!!)

                            } else {
                                action.value = RegisterAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))

                            }

                        }
                    }
                }

            }

            override fun onFail(e: Exception?) {
                action.value = RegisterAction("stopWaiting", "")

                // Unlike register, this path clears the waiting state first and then stays silent
                // on a TokenException.
                if (e is TokenException) return
                action.value = RegisterAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }

        })


    }

    /**
     * Expects an array of objects with "tel", "en" and optionally "zh-CN". The name defaults to
     * "en" and is replaced by "zh-CN" only when LanUtils.isChina() is true and that value is
     * non-empty. For example, {"tel":"81","en":"Japan","zh-CN":""} keeps "Japan" even in Chinese.
     */
    private fun dealCountruInfo(data: String) {
        try {
            val countryCodes = ArrayList<CountryCodeBean>()
            val isChina = LanUtils.isChina()
            val jsonArray: JSONArray =
                JSON.parseArray(data)
            for (i in 0 until jsonArray.size) {
                val jsonObj: JSONObject =
                    jsonArray.getJSONObject(i)
                val countryCodeBean = CountryCodeBean()
                countryCodeBean.setTel(jsonObj.getString("tel"))
                countryCodeBean.setName(jsonObj.getString("en"))
                if (isChina && !TextUtils.isEmpty(jsonObj.getString("zh-CN"))) {
                    countryCodeBean.setName(jsonObj.getString("zh-CN"))
                }
                countryCodes.add(countryCodeBean)
            }

            // The list is published once after the loop. Any parse exception jumps to the catch,
            // so a partly built list is never published.
            this.countryCodes.value = countryCodes
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With refreshInfo false, only canSelectAgent is updated; companyId and userName stay as they
     * were.
     */
    fun loadPersonInfo(lifecycleOwner: LifecycleOwner, context: Context, refreshInfo: Boolean = true) {
        action.value = RegisterAction("startWaiting", "")
        val registerRequest = EasyHttp.post(lifecycleOwner).api(GetAgentUser().apply { })
        registerRequest.request(object : OnHttpListener<BaseResponse<User>> {
            override fun onSucceed(result: BaseResponse<User>?) {
                action.value = RegisterAction("stopWaiting", "")
                result?.run {
                    if (this.code == 0) {
                        // A null data makes the companyId comparison false, so only the login
                        // user's companyType can enable selection.
                        canSelectAgent.value = "1" == this.data?.companyId ||
                                LocalUserManager.getLoginUser().companyType == 2
                        if (refreshInfo) {
                            companyId.value = data?.companyId
                            /**
                             * 用户时代理商的管理员时，显示代理商公司名称
                             */
                            if (data?.isAdmin == 1) {
                                loadCompanyInfo(lifecycleOwner, context)
                            } else {
                                this@AddUserVm.userName.value = data?.companyName
                            }
                        }
                    }
                }
            }

            // Failures here only log and clear the waiting state; no toast is shown for either
            // branch.
            override fun onFail(e: Exception?) {
                LogUtils.e("onFail : ${e?.message}")
                action.value = RegisterAction("stopWaiting", "")

                if (e is TokenException) {

                } else {

                }
            }
        })
    }

    /**
     * Posts no startWaiting of its own. When called from loadPersonInfo, stopWaiting was already
     * sent before this request, and it is sent again here.
     */
    fun loadCompanyInfo(lifecycleOwner: LifecycleOwner, context: Context) {
        val registerRequest = EasyHttp.post(lifecycleOwner).api(GetAgentCompany().apply { })
        registerRequest.request(object : OnHttpListener<BaseResponse<Company>> {
            override fun onSucceed(result: BaseResponse<Company>?) {
                action.value = RegisterAction("stopWaiting", "")
                // A null result counts as an error and gets the generic retry toast, like a
                // non-zero code without a message.
                if (result != null && result.code == 0) {
                    this@AddUserVm.userName.value = result.data?.companyName
                } else {
                    if (result?.message != null) {
                        action.value = RegisterAction("showToast", result?.message ?: "")
                    } else {
                        action.value = RegisterAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                }
            }

            override fun onFail(e: Exception?) {
                action.value = RegisterAction("stopWaiting", "")

                // A TokenException gets no toast; any other failure shows the generic retry text.
                if (e is TokenException) {

                } else {
                    action.value = RegisterAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            }
        })
    }

}
