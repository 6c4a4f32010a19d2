/*
 * Runs the home screen's server calls through EasyHttp, each tied to a LifecycleOwner, and turns
 * the replies into events on the live data fields that observers watch. Most events travel through
 * `action` as a HomeAction whose first argument is a string tag, such as "showToast",
 * "startWaiting", "stopWaiting" or a request-specific key, so observers must switch on that tag.
 * The privilege list is saved through PrivilegeUtil when a request succeeds, and the saved copy is
 * republished when a later request fails. It also builds the update dialog and the user-agreement
 * dialog, whose buttons post further actions or open the browser or the app store.
 */
package com.zallavia.main.ui.home.main

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.other.AppConfig
import com.hjq.demo.ui.activity.BrowserActivity
import com.hjq.http.EasyHttp
import com.hjq.http.exception.CancelException
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.VersionManager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.Privilege
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.ui.home.main.bean.UserConfigBean
import com.zallavia.main.ui.homeagent.mine.api.ExistUnreadNotification
import com.zallavia.main.ui.login.bean.CheckUpdateApi
import com.zallavia.main.util.AppMarketUtils
import com.zallavia.main.util.PrivilegeUtil

/**
 * Request methods here return nothing, and most report their outcome only by setting the live data
 * fields below, so observers must be attached before the calls are made.
 */
class HomeVm : BaseVM() {

    /**
     * Several values are often set back to back, for example a toast, then a FAIL tag, then
     * stopWaiting, so observers must react to each value as it arrives rather than only to the
     * latest one.
     */
    val action = BaseLiveData<HomeAction>()
    /**
     * Filled from the server on success, or from PrivilegeUtil's saved copy after an error code or
     * failure; a code-0 reply with null data sets it to null.
     */
    val privilegeList=BaseLiveData<List<Privilege>>()
    /**
     * Set from the server's data on code 0, which may be null; an error code or an ordinary
     * failure forces false, while token and cancel failures leave it unchanged.
     */
    val hasNewMessage = BaseLiveData<Boolean>()

    /**
     * Inflated with no parent, so the returned view is detached and the caller must add it; each
     * call creates a new instance.
     */
    fun getStationEmptyView(activity: Activity): View {
        return activity.layoutInflater.inflate(
            R.layout.view_station_list_empty, null, false
        )
    }

    /**
     * Same as the empty view: a fresh, detached view each call.
     */
    fun getStationFooterView(activity: Activity): View {
        return activity.layoutInflater.inflate(
            R.layout.view_station_list_footer, null, false
        )
    }

    /**
     * 获取首页信息
     */
    fun getHomeInfo(lifecycle: LifecycleOwner, context: Context){
        // This method does not post startWaiting itself, yet it posts stopWaiting after every
        // non-null reply and every failure.
        EasyHttp.post(lifecycle)
            .api(GetHomeInfo())
            .request(object : OnHttpListener<BaseResponse<HomeInfoBean>> {
                // A null result posts nothing at all, not even stopWaiting, so a waiting indicator
                // started by the caller stays open.
                override fun onSucceed(result: BaseResponse<HomeInfoBean>?) {
                    result?.let {
                        if (it.code == 0) {
                            // A code-0 reply with null data posts neither the success nor the fail
                            // tag, only stopWaiting.
                            it.data?.let { data ->
                                action.setValue(HomeAction("ACTION_GET_HOME_INFO_SUCCESS", data))//接口正常
                            }
                        } else {
                            // An error code posts the server message as a toast, or the fallback
                            // retry string if there is none, then the FAIL tag, in that order.
                            it.message?.let { msg ->
                                action.setValue(HomeAction("showToast", msg))
                                action.setValue(HomeAction("ACTION_GET_HOME_INFO_FAIL"))
                            } ?: kotlin.run {
                                action.setValue(
                                    HomeAction(
                                        "showToast",
                                        context.resources.getString(R.string.网络提示_请稍后重试)
                                    )
                                )
                                action.setValue(HomeAction("ACTION_GET_HOME_INFO_FAIL"))
                            }
                        }
                        // Sits outside the if/else, so it follows both the success and the
                        // error-code branches.
                        action.setValue(HomeAction("stopWaiting"))//停止加载弹窗
                    }
                }
                // stopWaiting is posted before the early returns, so the indicator closes even for
                // token and cancel failures.
                override fun onFail(e: Exception?) {
                    action.setValue(HomeAction("stopWaiting"))//停止加载弹窗
                    // Token and cancel failures return quietly, with no toast and no FAIL tag.
                    if (e is TokenException) {
                        return
                    }
                    if (e is CancelException) {
                        return
                    }
                    action.setValue(
                        HomeAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    )
                    action.setValue(HomeAction("ACTION_GET_HOME_INFO_FAIL"))
                }
            })
    }

    /**
     * 获取当前用户的权限(接口返回PrivilegeList-权限列表-，接口意思：查询一个子账户(员工）的权限)
     */
    fun listEmployeePrivilegeForApp(
        lifecycle: LifecycleOwner,
        context: Context,
        showWaitDialog:Boolean=true
    ) {
       // Pass false for quiet refreshes; the stopWaiting events below are posted either way.
       if (showWaitDialog) {
           action.setValue(HomeAction("startWaiting",""))//开启加载弹窗
       }
        EasyHttp.post(lifecycle)
            .api(ListEmployeePrivilegeForApp())
            .request(object : OnHttpListener<ListResponse<Privilege>?> {
                override fun onSucceed(result: ListResponse<Privilege>?) {
                    result?.let {
                        // On code 0 the data is persisted only when it is non-null, but
                        // privilegeList receives it even when it is null.
                        if (it.code == 0) {
                            if (it.data != null) {
                                PrivilegeUtil.savePriviegeInfo(it.data!!)//保存权限数据
                            }
                            action.setValue(HomeAction("stopWaiting",""))//停止加载弹窗
                            privilegeList.setValue(it.data)//返回权限列表
                        } else {
                            if (it.message != null) {
                                action.setValue(HomeAction("showToast", it.message!!))
                            } else {
                                action.setValue(
                                    HomeAction(
                                        "showToast",
                                        context.resources.getString(R.string.网络提示_请稍后重试)
                                    )
                                )
                            }
                            action.setValue(HomeAction("stopWaiting",""))//停止加载弹窗
                            // After an error code the last saved list is republished; if nothing
                            // was saved, privilegeList keeps its previous value.
                            val savePriListPri = PrivilegeUtil.getPriviegeInfo()
                            savePriListPri?.let {
                                privilegeList.setValue(savePriListPri)//使用保存的权限数据
                            }
                        }
                    }
                }
                // The saved list is republished before the token and cancel checks, so even
                // failures that show no toast still deliver the saved privileges.
                override fun onFail(e: Exception?) {
                    action.setValue(HomeAction("stopWaiting",""))//停止加载弹窗
                    val savePriList = PrivilegeUtil.getPriviegeInfo()
                    savePriList?.let {
                        privilegeList.setValue(savePriList)//使用保存的权限数据
                    }
                    if (e is TokenException) {
                        return
                    }
                    if (e is CancelException) {
                        return
                    }
                    action.setValue(
                        HomeAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    )
                }
            })
    }

    /**
     * 检查当前用户是否有新消息
     */
    fun hasMessage( lifecycleOwner: LifecycleOwner ,context: Context,){
        // Posts no waiting events; only hasNewMessage and toasts are affected.
        EasyHttp.post(lifecycleOwner)
            .api(ExistUnreadNotification())
            .request(object :OnHttpListener<BaseResponse<Boolean>>{
                override fun onSucceed(result: BaseResponse<Boolean>?) {
                   // The `?.` on data is redundant after the null check, but data itself may still
                   // be null.
                   if (result != null && result.code == 0){
                       hasNewMessage.value=result?.data
                   }else{
                       // The `?: ""` cannot apply here because the message was just checked as
                       // non-null.
                       if (result?.message != null){
                           action.setValue(HomeAction("showToast",result.message?:""))
                       }else{
                           action.setValue(HomeAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                       }
                       hasNewMessage.value = false
                   }
                }

                // Token and cancel failures leave hasNewMessage as it was, with no toast.
                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    if (e is CancelException) {
                        return
                    }
                    action.setValue(HomeAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                    hasNewMessage.value = false
                }
            })
    }

    fun checkVersion(
        lifecycleOwner: LifecycleOwner,
        context: Context
    ) {
        // Posts no waiting events; results come back as update, no-new-version or toast actions.
        EasyHttp.post(lifecycleOwner)
            .api(CheckUpdateApi().apply {
                // The platform value is sent as the string "2".
                platform = "2"
            })
            .request(object : OnHttpListener<BaseResponse<UpdateVersion>> {
                override fun onSucceed(result: BaseResponse<UpdateVersion>?) {
                    if (result != null && result.code == 0) {
                        if (result.data != null) {
                            // The payload is whatever AppMarketUtils.dealUpdateInfo returns for
                            // the server's data, not the raw UpdateVersion.
                            action.setValue(
                                HomeAction(
                                    "action_check_update_success",
                                    AppMarketUtils.dealUpdateInfo(result.data)
                                )
                            )
                        } else {
                            // A code-0 reply with no data means there is nothing to update; the
                            // payload is the localized already-latest string.
                            action.setValue(
                                HomeAction(
                                    "action_check_update_no_new_version",
                                    context.resources.getString(R.string.已是最新版本)
                                )
                            )
                        }
                    } else {
                        if (result?.message != null) {
                            action.setValue(HomeAction("showToast", result.message!!))
                        } else {
                            action.setValue(
                                HomeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            )
                        }
                    }
                }

                // Only TokenException is skipped here; unlike the other requests, a
                // CancelException still shows the fallback toast.
                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.setValue(
                        HomeAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    )

                }
            })
    }

    fun showUpdateDialog(context: Context, updateInfo: UpdateVersion?) {
        // A missing info object or missing detail text returns without showing anything.
        if (updateInfo == null || updateInfo.updateDetail == null) {
            return
        }
        // The width is 85% of the screen width, truncated; for example, 1080 px gives 918 px.
        val dialogBuilder = BaseDialog.Builder<BaseDialog.Builder<*>>(context)
            .setContentView(R.layout.dialog_update_app)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        // findViewById may return null, and each use below is null-safe, so a missing id only
        // skips that view's setup.
        val tvUpdate = dialogBuilder.findViewById<AppCompatTextView>(R.id.tv_update)
        val tvUpdateContent = dialogBuilder.findViewById<AppCompatTextView>(R.id.tv_update_content)
        val tvUpdateCancel = dialogBuilder.findViewById<AppCompatTextView>(R.id.tv_update_cancel)
        // A forced update cannot be closed by the back key or an outside touch, and the cancel
        // button is hidden. The update button does not dismiss the dialog, so it stays shown after
        // the store opens.
        if (updateInfo.isForceUpdate) { // 如果是强制更新
            dialogBuilder.setCanceledOnTouchOutside(false)
            dialogBuilder.setCancelable(false)
            tvUpdateCancel?.visibility = View.GONE
        } else { // 非强制更新
            tvUpdateCancel?.visibility = View.VISIBLE
            dialogBuilder.setCanceledOnTouchOutside(true)
            dialogBuilder.setCancelable(true)
            dialogBuilder.addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                }
            })
        }
        // Cancel records this version as ignored, using an empty string when the version is null,
        // then closes the dialog.
        tvUpdateCancel?.setOnClickListener { _ ->
            AppMarketUtils.setIgnoreVersion(updateInfo.version ?: "")
            dialogBuilder.dismiss()
        }
        tvUpdateContent?.text = updateInfo.updateDetail // 更新内容
        tvUpdate?.setOnClickListener { VersionManager.toAppStoreN(context) }
        dialogBuilder.show()
    }

    /**
     * 新版用户协议同意
     */
    fun userAgreementAgree(lifecycleOwner: LifecycleOwner, context: Context) {
        // Only a code-0 reply posts the agree-success event; any other code posts a toast.
        EasyHttp.post(lifecycleOwner)
            .api(UserAgreementAgreeApi())
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    if (result != null && result.code == 0) {
                        action.setValue(
                            HomeAction(
                                "action_user_agreement_agree_success",
                                ""
                            )
                        )
                    } else {
                        if (result?.message != null) {
                            action.setValue(
                                HomeAction(
                                    "showToast",
                                    result.message!!
                                )
                            )
                        } else {
                            action.setValue(
                                HomeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            )
                        }
                    }
                }

                override fun onFail(e: Exception?) {

                }
            })
    }

    /**
     * 新版用户协议不同意
     */
    fun userAgreementCancel(lifecycleOwner: LifecycleOwner, context: Context) {
        // Shows the waiting indicator. Success and failure both post the same cancel-success tag
        // followed by stopWaiting, and the reply's code is never checked, so observers continue
        // whatever the server answers.
        action.setValue(HomeAction("startWaiting", ""))
        EasyHttp.post(lifecycleOwner)
            .api(UserAgreementCancelApi())
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    action.setValue(
                        HomeAction(
                            "action_user_agreement_cancel_success",
                            ""
                        )
                    )
                    action.setValue(HomeAction("stopWaiting", ""))
                }

                override fun onFail(e: Exception?) {
                    action.setValue(
                        HomeAction(
                            "action_user_agreement_cancel_success",
                            "",
                        )
                    )
                    action.setValue(HomeAction("stopWaiting", ""))
                }
            })

    }

    /**
     * 新版用户协议检查
     */
    fun userAgreementCheck(lifecycleOwner: LifecycleOwner, context: Context) {
        // On code 0 the Boolean data is the payload; a code-0 reply with null data posts nothing.
        EasyHttp.post(lifecycleOwner)
            .api(UserAgreementCheckApi())
            .request(object : OnHttpListener<BaseResponse<Boolean>> {
                override fun onSucceed(result: BaseResponse<Boolean>?) {
                    if (result != null && result.code == 0) {
                        if (result.data != null) {
                            action.setValue(
                                HomeAction(
                                    "action_user_agreement_check_success",
                                    result.data
                                )
                            )
                        }
                    } else {
                        if (result?.message != null) {
                            action.setValue(
                                HomeAction(
                                    "showToast",
                                    result.message!!
                                )
                            )
                        } else {
                            action.setValue(
                                HomeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            )
                        }
                    }
                }

                override fun onFail(e: Exception?) {

                }
            })
    }


    /**
     * 获取用户配置
     */
    fun getUserConfig(lifecycleOwner: LifecycleOwner, context: Context) {
        // Posts no events. A code-0 reply with data overwrites businessScope on the login user
        // object, using "0" when the field is null, and nothing changes otherwise.
        EasyHttp.post(lifecycleOwner)
            .api(GetUserConfigApi())
            .request(object : OnHttpListener<BaseResponse<UserConfigBean>> {
                override fun onSucceed(result: BaseResponse<UserConfigBean>?) {
                    if (result != null && result.code == 0) {
                        result.data?.let {
                            LocalUserManager.getLoginUser().businessScope = it.businessScope ?: "0"
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                }
            })
    }

    /**
     * 新版用户协议弹窗
     */
    fun showAnnouncementDialog(context: Context) {
        // The dialog is built here, but the agreement requests are not sent from it; its buttons
        // only post actions.
        val dialogBuilder = BaseDialog.Builder<BaseDialog.Builder<*>>(context)
            .setContentView(R.layout.dialog_user_agreement)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        val userAgreementContent =
            dialogBuilder.findViewById<AppCompatTextView>(R.id.tv_user_agreement_content)
        val userAgreementAgree =
            dialogBuilder.findViewById<AppCompatTextView>(R.id.tv_user_agreement_agree)
        val userAgreementDisagree =
            dialogBuilder.findViewById<AppCompatTextView>(R.id.tv_user_agreement_disagree)
        val ssb = SpannableStringBuilder()

        // reminderText and secondText are var because the OEM and overseas variants below replace
        // them.
        var reminderText: String = context.resources.getString(R.string.用户协议开头_更新) + "\n"
        val userAgreementText: String = context.resources.getString(R.string.关于我们_用户服务协议) + " "
        val privacyText: String = context.resources.getString(R.string.关于我们_隐私保护协议) + " "
        var secondText: String = context.resources.getString(R.string.用户协议描述) + "\n"
        val thirdText: String = context.resources.getString(R.string.隐私保护描述) + "\n"

        // OEM 和海外版本使用各自的协议开头与描述
        if ( AppConfig.isZhongXingApp() ){
            // The OEM check comes first, so if both checks were true only the OEM text would be
            // used.
            reminderText = context.resources.getString(R.string.用户协议开头_更新_OEM) + "\n"
            secondText = context.resources.getString(R.string.用户协议描述_OEM) + "\n"
        }else if (AppConfig.isOverSeaApp()){
            reminderText = context.resources.getString(R.string.用户协议开头_更新_海外) + "\n"
            secondText = context.resources.getString(R.string.用户协议描述_海外) + "\n"
        }
        // The order of this concatenation sets the span offsets below. For example, with lengths
        // 10, 8, 20 and 6 for reminder, agreement, second and privacy text, the agreement link
        // covers [10,18) and the privacy link covers [38,44). Each link includes its trailing
        // space, and thirdText is never linked.
        ssb.append(reminderText + userAgreementText + secondText + privacyText  + thirdText)


        // Opens BrowserActivity with the agreement URL and the agreement title as the page title.
        val userAgreementSpan: ClickableSpan = object : ClickableSpan() {// 用户协议展开
            override fun onClick(widget: View) {
                BrowserActivity.start(
                    context, CommonConfig.getUserAgreementUrl(),context.resources.getString(R.string.关于我们_用户服务协议), false
                )
            }

            // Replaces the default link look with the blue color and no underline; the privacy
            // span does the same.
            override fun updateDrawState(ds: TextPaint) {
                ds.color =
                    context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                ds.isUnderlineText = false
            }
        }

        // Opens BrowserActivity with the privacy URL and the privacy title.
        val privacySpan: ClickableSpan = object : ClickableSpan() {// 隐私协议展开
            override fun onClick(widget: View) {
                BrowserActivity.start(
                    context, CommonConfig.getPrivacyAgreementUrl(),context.resources.getString(R.string.关于我们_隐私保护协议), false
                )

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color =
                    context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                ds.isUnderlineText = false
            }
        }
        // Exclusive at both ends, so text later inserted at either edge is not added to the link.
        ssb.setSpan(
            userAgreementSpan,
            reminderText.length,
            reminderText.length + userAgreementText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )//点击“用户服务协议”字符串显示协议详情
        ssb.setSpan(
            privacySpan,
            reminderText.length + userAgreementText.length + secondText.length,
            reminderText.length + userAgreementText.length + secondText.length + privacyText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )//点击“隐私保护”字符串显示协议详情

        userAgreementContent?.text = ssb
        // Without LinkMovementMethod the spans are drawn but ignore taps.
        userAgreementContent?.movementMethod = LinkMovementMethod.getInstance()
        // Agree and disagree only post a tag and close the dialog; the server requests are the
        // separate userAgreement methods.
        userAgreementAgree?.setOnClickListener { _ ->
            action.setValue(
                HomeAction(
                    "action_user_agreement_agree",
                    ""
                )
            )
            dialogBuilder.dismiss()
        }
        userAgreementDisagree?.setOnClickListener { _ ->
            action.setValue(
                HomeAction(
                    "action_user_agreement_disagree",
                    ""
                )
            )
            dialogBuilder.dismiss()
        }
        // The dialog cannot be cancelled, so it closes only through one of the two buttons.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setCanceledOnTouchOutside(false)
        dialogBuilder.show()
    }

    /**
     * 监测新老版本权限列表是否有变化
     */
    fun checkPrivilegeChange(privileges: List<Privilege>): Boolean{
        // Having no stored list counts as a change.
        if (PrivilegeUtil.getPrivileges() == null) return true
        // 数量不一致或者列表顺序有变化
        if (PrivilegeUtil.getPrivileges()?.size != privileges.size){
            return true
        }
        // The comparison is by index and privilegeCode only, so order matters and other fields are
        // ignored; for example, stored [A,B] against new [B,A] returns true. `return true` leaves
        // checkPrivilegeChange itself, because forEachIndexed is inline.
        privileges.forEachIndexed { index, privilege ->
            if (privilege.privilegeCode != PrivilegeUtil.getPrivileges()?.get(index)?.privilegeCode){
                return true
            }
        }
        return false
    }

    /* 请求时区数据 */
    fun getTimeZone(lifecycleOwner: LifecycleOwner) {
        // Neither callback acts on the outcome, so this method posts no events.
        EasyHttp.post(lifecycleOwner)
            .api(GetTimeZoneApi())
            .request(object : OnHttpListener<Any> {
                override fun onSucceed(result: Any?) {
                }

                override fun onFail(e: Exception?) {
                }
            })
    }
}
