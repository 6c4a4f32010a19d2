/*
 * Each method sends one EasyHttp post tied to the given LifecycleOwner and reports the outcome by
 * setting action, a single BaseLiveData that screens observe. Success needs code 0, and the
 * profile, company and message checks also need non-null data; anything else posts the matching
 * failure action. loadPersonInfo also saves the returned User through LocalUserManager. The
 * methods share no state other than action, so they can be called in any order.
 */
package com.zallavia.main.ui.home.mine

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.device.upgrade.GetUnfoldUnconfirmedUpgradeTaskListApi
import com.zallavia.main.ui.homeagent.mine.api.ExistUnreadNotification

/**
 * The owner's "mine" page: profile, company, unread-message and upgrade dots, posted as MineAction.
 */
class MineVm : BaseVM() {
    val action = BaseLiveData<MineAction>()

    /** Loads the profile and stores it as the local user. */
    fun loadPersonInfo(lifecycleOwner: LifecycleOwner) {
        EasyHttp.post(lifecycleOwner)
            .api(GetUserInfoApi())
            .request(object : OnHttpListener<BaseResponse<User>> {
                override fun onSucceed(result: BaseResponse<User>?) {
                    // Code 0 with null data counts as a failure. The failure message is the
                    // server's message, or empty when there is none.
                    if (result?.code == 0 && result.data != null) {
                        // The user is stored before the success action is posted, so observers
                        // that read LocalUserManager on this action already see the new profile.
                        LocalUserManager.setUser(result.data)
                        action.value = MineAction(MineAction.ACTION_LOAD_USER_INFO_SUCCESS, result.data)
                    } else {
                        action.value = MineAction(MineAction.ACTION_LOAD_USER_INFO_FAILURE, result?.message ?: "")
                    }
                }

                override fun onFail(e: Exception?) {
                    // Network failures post an empty message, unlike loadCompanyInfo, which
                    // supplies a retry hint.
                    action.value = MineAction(MineAction.ACTION_LOAD_USER_INFO_FAILURE, "")
                }
            })
    }

    /** Loads the account's company; toPhone asks the screen to offer a call afterwards. */
    fun loadCompanyInfo(lifecycleOwner: LifecycleOwner, context: Context, toPhone: Boolean = false) {
        // Only the path that offers a call shows a waiting state; this startWaiting is matched by
        // a stopWaiting in both callbacks.
        if (toPhone) action.value = MineAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetCompanyApi())
            .request(object : OnHttpListener<BaseResponse<Company>> {
                override fun onSucceed(result: BaseResponse<Company>?) {
                    if (toPhone) action.value = MineAction("stopWaiting")
                    if (result?.code == 0 && result.data != null) {
                        // toPhone chooses which success action carries the Company; for example,
                        // true gives ACTION_LOAD_COMPANY_INFO_SUCCESS_TO_PHONE.
                        action.value = MineAction(if (toPhone) MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS_TO_PHONE
                        else MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS, result.data)
                    } else {
                        // A failing reply without a message falls back to the localized retry
                        // hint.
                        action.value = MineAction(MineAction.ACTION_LOAD_COMPANY_INFO_FAILURE, result?.message
                            ?: context.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    if (toPhone) action.value = MineAction("stopWaiting")
                    // TokenException failures post no failure action; the waiting state has
                    // already been stopped just above.
                    if (e is TokenException) return
                    action.value = MineAction(MineAction.ACTION_LOAD_COMPANY_INFO_FAILURE,
                        context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /** Whether the message centre holds an unread message. */
    fun hasMessage(lifecycleOwner: LifecycleOwner) {
        EasyHttp.post(lifecycleOwner)
            .api(ExistUnreadNotification())
            .request(object : OnHttpListener<BaseResponse<Boolean>> {
                override fun onSucceed(result: BaseResponse<Boolean>?) {
                    if (result?.code == 0 && result.data != null) {
                        // The posted value is the Boolean data itself, so a success action may
                        // still carry false.
                        action.value = MineAction(MineAction.ACTION_HAS_MESSAGE_SUCCESS, result.data)
                    } else {
                        // A non-zero code or null data posts the same action as a network failure.
                        action.value = MineAction(MineAction.ACTION_HAS_MESSAGE_NONE_OR_FAILURE)
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = MineAction(MineAction.ACTION_HAS_MESSAGE_NONE_OR_FAILURE)
                }
            })
    }

    /** Whether a remote upgrade task waits for the owner's confirmation. */
    fun getUpgradeTaskRedDot(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetUnfoldUnconfirmedUpgradeTaskListApi())
            .request(object : OnHttpListener<ListResponse<Any>> {
                override fun onSucceed(result: ListResponse<Any>?) {
                    // Only the code is checked. Null or empty data posts success with false, and a
                    // non-empty list posts true.
                    if (result?.code == 0) {
                        action.value = MineAction(MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS,
                            !result.data.isNullOrEmpty())
                    } else {
                        action.value = MineAction(MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE)
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = MineAction(MineAction.ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE)
                }
            })
    }
}
