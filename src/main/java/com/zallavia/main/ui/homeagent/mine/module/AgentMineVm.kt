/*
 * Loads data for the agent's own page and exposes it through LiveData: hasMessage fills
 * hasNewMessage, and loadPersonInfo fills userInfo, userName, headUrl and isAdmin.
 * EasyHttp.post(owner) ties both requests to the given LifecycleOwner. Error text reaches the
 * screen as a showToast action posted on action, not as a direct toast. A TokenException never
 * produces a toast.
 */
package com.zallavia.main.ui.homeagent.mine.module

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.mine.api.ExistUnreadNotification
import com.zallavia.main.ui.homeagent.mine.api.GetAgentUser
import com.zallavia.main.ui.homeagent.organizationmanager.bean.EmployBean

/** The agent's "me" tab: own name, picture, admin flag, and whether unread messages wait. */
class AgentMineVm : BaseVM() {
    /**
     * Carries one-off UI commands; in this class the only one is showToast with its message.
     */
    val action = BaseLiveData<HomeAgentAction>()
    val userInfo = BaseLiveData<EmployBean>()
    val userName = BaseLiveData<String>()
    val headUrl = BaseLiveData<String>()
    val isAdmin = BaseLiveData<Boolean>()
    val hasNewMessage = BaseLiveData<Boolean>()

    fun hasMessage(owner: LifecycleOwner, context: Context) {
        EasyHttp.post(owner).api(ExistUnreadNotification()).request(object : OnHttpListener<BaseResponse<Boolean>> {
            override fun onSucceed(result: BaseResponse<Boolean>?) {
                // A missing data value counts as no unread messages, so a null answer shows false.
                if (result?.code == 0) hasNewMessage.value = result.data == true
                else {
                    toast(context, result?.message)
                    hasNewMessage.value = false
                }
            }

            override fun onFail(e: Exception?) {
                // hasNewMessage keeps its last value on failure, and a TokenException also skips
                // the toast.
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    fun loadPersonInfo(owner: LifecycleOwner, context: Context) {
        EasyHttp.post(owner).api(GetAgentUser()).request(object : OnHttpListener<BaseResponse<EmployBean>> {
            override fun onSucceed(result: BaseResponse<EmployBean>?) {
                val user = result?.data
                // The fields are posted only when the code is 0 and data is present; otherwise the
                // old name, picture and admin flag stay.
                if (result?.code == 0 && user != null) {
                    userName.value = user.employeeName
                    headUrl.value = user.headPortraitUrl
                    isAdmin.value = user.isAdmin == true
                } else toast(context, result?.message)
                // This runs on every success path, so observers get null when data is missing and
                // may get the user even when the code is not 0.
                userInfo.value = user
            }

            override fun onFail(e: Exception?) {
                userInfo.value = null
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    /**
     * Falls back to the generic network retry string when the server sent no message.
     */
    private fun toast(context: Context, message: String?) {
        action.value = HomeAgentAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
    }
}
