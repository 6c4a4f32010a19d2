/*
 * Runs the login screen's network work: the server maintenance check, the version check, the login
 * itself, fetching the verification code URL and loading the login-page announcement. Each request
 * goes through EasyHttp bound to the caller's lifecycle owner. Results reach the view only as
 * LoginAction events, each a string key with an optional payload, set on the three LiveData
 * fields, so the view should observe them before calling. A successful login also writes the
 * account, role and user into LocalUserManager. Beyond requests, the class builds the update
 * dialog and starts protocol downloads.
 */
package com.zallavia.main.ui.login

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.JsonObject
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.main.common.VersionManager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.main.bean.HomePageAnnouncement
import com.zallavia.main.ui.login.bean.CheckUpdateApi
import com.zallavia.main.ui.login.bean.FindShowOnLoginPageAnnouncementApi
import com.zallavia.main.ui.login.bean.GetUnderMaintenanceApi
import com.zallavia.main.ui.login.bean.GetValidateCodeApi
import com.zallavia.main.ui.login.bean.LoginApi
import com.zallavia.main.ui.login.bean.LoginUser
import com.zallavia.main.util.AppMarketUtils

class LoginVm : BaseVM() {
    /**
     * Main event channel. Keys such as showToast, login_as_customer or action_check_update_success
     * tell the view what to do, and the payload is a message, a flag or a bean depending on the
     * key.
     */
    val action: BaseLiveData<LoginAction> = BaseLiveData()


    /**
     * Failure channel whose payload is the isOverSea flag passed to login. It is set when user
     * data is empty, when the role cannot be decided, on code 111004 for overseas logins, and on
     * every request failure.
     */
    val loginFail: BaseLiveData<LoginAction> = BaseLiveData()
    /**
     * Second failure channel carrying the server message, or an empty string when there is none.
     * Every time it is set, action also receives a showToast with the same text.
     */
    val loginFail2: BaseLiveData<LoginAction> = BaseLiveData()

    /**
     * 服务器是否处于维护状态
     */
    fun checkServerStatus(lifecycleOwner: LifecycleOwner, context: Context) {
        // Code 0 posts the success key. Code 1 with a message posts the failure key with that
        // message. Any other code, or code 1 without a message, posts nothing.
        EasyHttp.post(lifecycleOwner)
            .api(GetUnderMaintenanceApi())
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    if (result?.code == 0) {
                        action.value = LoginAction("action_check_server_statue_success")

                        LogUtils.d("checkServerStatus onSucceed")
                    } else if (result?.code == 1 && result.message != null) {
                        action.value = LoginAction("action_check_server_statue_faile",result.message!!)

                    }
                }

                // Request failures post no event, whether or not they are token errors.
                override fun onFail(e: Exception?) {
                    if (e is TokenException) return
                }
            });
    }

    /**
     * 检查版本
     */
    fun checkVersion(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        showToast: Boolean = false
    ) {
        EasyHttp.post(lifecycleOwner)
            .api(CheckUpdateApi().apply {
                platform = "2"
            })
            .request(object : OnHttpListener<BaseResponse<UpdateVersion>> {
                override fun onSucceed(result: BaseResponse<UpdateVersion>?) {
                    if (result?.code == 0) {
                        // The update info is passed to AppMarketUtils before any branching, even
                        // when data is null.
                        AppMarketUtils.dealUpdateInfo(result.data)
                        // No data, or isNeedUpdate false, counts as up to date. The view hears
                        // about it only when showToast is true, so a check with the default false
                        // stays silent.
                        if (result.data == null || result.data?.isNeedUpdate == false) {
                            if (showToast) {
                                action.value = LoginAction(
                                    "action_check_update_no_new_version",
                                    context.resources.getString(R.string.已是最新版本)
                                )
                            }
                        } else {
                            // Otherwise the UpdateVersion bean itself becomes the event payload.
                            action.value = LoginAction("action_check_update_success", result.data!!)

                        }
                    } else {
                        // A non-zero code shows the server message, or a generic network toast
                        // when the server gives none.
                        if (result?.message != null) {
                            action.value = LoginAction("showToast", result.message!!)
                        } else {
                            action.value = LoginAction(
                                "showToast",
                                context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                        }
                    }
                }

                // Request failures post nothing here.
                override fun onFail(e: Exception?) {
                    if (e is TokenException) return
                }
            });
    }

    /**
     *登陆
     */
    fun login(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        username: String,
        password: String,
        isOverSea: Boolean = false,
        isCheck: Boolean,
        sceneId: String = "",
        captchaVerifyParam: String = "",
    ) {
        // Checks run in this order and stop at the first failure: agreement not accepted, then
        // empty username, then empty password. None of them sends a request.
        if (!isCheck) {
            action.value = LoginAction("showToast", context.getString(R.string.请先同意用户服务协议和隐私保护协议))
            return
        }
        if (username.isEmpty()) {
            action.value = LoginAction("showToast", context.getString(R.string.账号不能为空))
            return
        }
        if (password.isEmpty()) {
            action.value =
                LoginAction("showToast", context.getString(R.string.本地登录_密码不能为空))
            return
        }

        // apply returns the same request builder, so request() below runs on the builder that
        // received the LoginApi. sceneId and captchaVerifyParam are set only when non-empty, so a
        // first attempt with the defaults sends neither.
        EasyHttp.post(lifecycleOwner).apply {
            this.api(LoginApi().apply {
                setUsername(username)
                setPassword(password)
                if(sceneId.isNotEmpty()){
                    setSceneId(sceneId)
                }
                if(captchaVerifyParam.isNotEmpty()){
                    setCaptchaVerifyParam(captchaVerifyParam)
                }
            })
        }.request(object : OnHttpListener<BaseResponse<LoginUser?>> {

            override fun onSucceed(result: BaseResponse<LoginUser?>) {
                if (result.code == 0) {
                    LogUtils.d("login onSucceed : ${result}")
                    // Code 0 without a user body is still treated as a failed login.
                    if (result.data == null) {
                        loginFail.value = LoginAction("login_failed", isOverSea)
                        return
                    }
                    val user = result.data
                    // When the typed password equals this fixed value, the user is stored and the
                    // view is sent the default-password key. Account saving and role selection are
                    // skipped.
                    if (password == "00000000") {
                        action.value = LoginAction("action_login_with_default_password")
                        LocalUserManager.setLoginUser(user)
                        return
                    }
                    // For the sample station's demo account an empty account is stored instead of
                    // the name, so it does not fill the login.
                    if (username == "demo@sample.example") {
                        LocalUserManager.setAccount("")
                    } else {
                        LocalUserManager.setAccount(username)
                    }
                    // The role comes from which id is present. For example, customerId null with
                    // employeeId 5 gives AGENT. customerId 7 with employeeId null gives CUSTOMER.
                    // Both present, or both absent, falls through to login_failed.
                    if (user?.customerId == null && user?.employeeId != null) {
                        LocalUserManager.setmRole(LocalUserManager.ROLE.AGENT)
                        loadAgentCustomerInfo()
                        action.value = LoginAction("login_as_agent")
                        LocalUserManager.setLoginUser(user)

                    } else if (user?.customerId != null && user.employeeId == null) {
                        LocalUserManager.setmRole(LocalUserManager.ROLE.CUSTOMER)
                        // userId goes through toString, so a null id is stored as the text "null".
                        LocalUserManager.setUserId(user?.userId.toString())
                        LocalUserManager.setUser(User())
                        LocalUserManager.setLoginUser(user)
                        action.value = LoginAction("login_as_customer")

                    } else {
                        loginFail.value = LoginAction("login_failed", isOverSea)

                    }
                } else {
                    // For code 111004, overseas logins get only loginFail, while others get
                    // loginFail2 plus a toast. Either way the method stops here.
                    if (result.code == 111004) {
                        if (isOverSea) {
                            loginFail.value = LoginAction("login_failed", isOverSea)
                        } else {
                            loginFail2.value = LoginAction("login_failed_2", result.message ?: "")
                            action.value = LoginAction("showToast", result.message ?: "")
                        }
                        return
                    } else if(result.code == 1){
                        // For code 1, the attributes string is parsed as a JSON object. Its
                        // needCheck flag decides whether the view is asked to start verification
                        // (payload isOverSea) or just shown the error.
                        if(result.attributes!=null ){
                            val jsonObject =
                                GsonUtils.fromJson(
                                    result.attributes,
                                    JsonObject::class.java
                                )
                            val needCheck = jsonObject.get("needCheck")
                            if (needCheck.asBoolean) {
                                action.value = LoginAction("action_need_verify_code",isOverSea)
                            } else {
                                loginFail2.value = LoginAction("login_failed_2", result.message ?: "")
                                action.value = LoginAction("showToast", result.message ?: "")
                            }
                        }else{
                            // Code 1 without attributes is handled like any other error code.
                            loginFail2.value = LoginAction("login_failed_2", result.message ?: "")
                            action.value = LoginAction("showToast", result.message ?: "")
                        }
                    }else{
                        loginFail2.value = LoginAction("login_failed_2", result.message ?: "")
                        action.value = LoginAction("showToast", result.message ?: "")
                    }
                }
            }

            // loginFail is posted first, so it fires even for token errors. The toast is then
            // skipped for token errors and for overseas logins.
            override fun onFail(e: Exception?) {
                loginFail.value = LoginAction("login_failed", isOverSea)
                if (e is TokenException) return
                if (!isOverSea) action.value = LoginAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        });
    }

    internal fun loadAgentCustomerInfo() {
    }

    /**
     * 显示升级提示弹窗
     *
     * @param context           上下文
     * @param updateInfo        版本信息
     */
    fun showUpdateDialog(context: Context, updateInfo: UpdateVersion?) {
        // Nothing is shown without update info or without detail text, because the dialog body is
        // filled from updateDetail.
        if (updateInfo == null) {
            return
        }
        if (updateInfo.updateDetail == null) {
            return
        }
        // The dialog takes 85% of the screen width. On a 1080-pixel-wide screen that is 1080 ×
        // 0.85 = 918 pixels.
        val dialog = BaseDialog.Builder<BaseDialog.Builder<*>>(context)
            .setContentView(R.layout.dialog_update_app)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        val tv_update = dialog.findViewById(R.id.tv_update) as AppCompatTextView?
        val tv_update_content = dialog.findViewById(R.id.tv_update_content) as AppCompatTextView?
        val tv_update_cancel = dialog.findViewById(R.id.tv_update_cancel) as AppCompatTextView?
        if (updateInfo.isForceUpdate) {
            // For a forced update, back and outside touches do not close the dialog and the cancel
            // button is hidden, leaving only the update button.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            tv_update_cancel?.visibility = View.GONE
        } else {
            tv_update_cancel?.visibility = View.VISIBLE
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                }
            })
            // Cancel records this version as ignored before closing. A null version is stored as
            // an empty string.
            tv_update_cancel?.setOnClickListener {
                //记录已经忽略的版本号
                AppMarketUtils.setIgnoreVersion(updateInfo.version ?: "")
                dialog.dismiss()
            }
        }
        tv_update_content?.text = updateInfo.updateDetail
        // The update button opens the store but does not dismiss the dialog, so a forced update
        // dialog stays up on return.
        tv_update?.setOnClickListener {
            VersionManager.toAppStoreN(context)
        }
        dialog.show()
    }

    /**
     * 更新翻译资源文件
     */
    fun updateTranslationInfo() {
        // Delegates entirely to ProtocolDownloadUtil, and no event is posted.
        ProtocolDownloadUtil.updateAllProtocol()
    }

    fun getVerifyCode(lifecycleOwner: LifecycleOwner, context: Context, randomCode: String) {

        // randomCode is sent as codeRandom. The same value has to be kept by the caller if a later
        // step needs to match it.
        EasyHttp.post(lifecycleOwner).apply {
            this.api(GetValidateCodeApi().apply {
                this.codeRandom = randomCode
            })
        }.request(object : OnHttpListener<BaseResponse<String?>> {
            override fun onSucceed(result: BaseResponse<String?>?) {
                if (result?.code == 0) {
                    // The response data is itself a JSON string. Its url field becomes the payload
                    // of action_get_verify_code_url.
                    val data = GsonUtils.fromJson<JsonObject>(result.data, JsonObject::class.java)
                    // 获取"url"字段的值
                    val url = data.get("url").asString
                    action.value = LoginAction("action_get_verify_code_url", url)
                } else {
                    if (result?.message != null) {
                        action.value = LoginAction("showToast", result.message!!)
                    } else {
                        action.value = LoginAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            // Token errors are silent, and any other failure gets the generic network toast.
            override fun onFail(e: Exception?) {
                if (e is TokenException) return
                action.value = LoginAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }

        });
    }

    fun findShowOnLoginPageAnnouncement(lifecycleOwner: LifecycleOwner) {
        // Failures are ignored, and a successful response with null data posts nothing.
        EasyHttp.post(lifecycleOwner)
            .api(FindShowOnLoginPageAnnouncementApi())
            .request(object : OnHttpListener<BaseResponse<HomePageAnnouncement>> {
                override fun onFail(e: Exception?) {
                }

                override fun onSucceed(result: BaseResponse<HomePageAnnouncement>?) {
                    if (result?.code == 0) {
                        if (result.data == null) return
                        // data is non-null at this point and dealWithAnnouncementData returns its
                        // input, so the let always produces an event.
                        action.value =
                            dealWithAnnouncementData(result.data)
                                ?.let {
                                    LoginAction(
                                        "action_find_show_on_login_page_announcement",
                                        it
                                    )
                                }
                    }
                }

            });
    }

    /**
     * Returns the same object it was given. It fills timeZoneValueList only when the action string
     * begins with the dynamic-timezone prefix.
     */
    private fun dealWithAnnouncementData(item: HomePageAnnouncement?): HomePageAnnouncement? {
        val actionString = item?.action
        // An empty action returns at once. A null action makes this check false but still ends at
        // the final return, since startsWith is skipped as well.
        if (actionString?.isNullOrEmpty() == true) {
            return item
        }
        val dynamicTimeZoneLocalPrefix = "action_dynamicTimezone#"
        if (actionString?.startsWith(dynamicTimeZoneLocalPrefix) == true) {
            try {
                // The prefix is 23 characters long. So "action_dynamicTimezone#[...]" leaves
                // "[...]", which Gson parses as a JSON array of TimeZoneValueBean.
                val timeZoneListStr = actionString?.substring(dynamicTimeZoneLocalPrefix.length)
                item?.timeZoneValueList = GsonUtils.fromJson(
                    timeZoneListStr,
                    Array<TimeZoneUtil.TimeZoneValueBean>::class.java
                ).toList()

            } catch (e: Exception) {
                // Malformed JSON is only logged, and the item is returned with its time zone list
                // unchanged.
                LogUtils.e("dealWithAnnouncementData error: ${e.message}")
            }
        }
        return item
    }


}
