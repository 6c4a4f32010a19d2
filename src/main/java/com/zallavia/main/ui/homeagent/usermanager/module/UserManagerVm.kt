/*
 * Pages through the agent's customers and resets a customer's password from the list. getUserList
 * tracks the page number itself: a refresh restarts at 1, a load-more asks for the next page, and
 * a failure steps back so the same page is asked for again. Each answer's rows go to userInfos,
 * while errors and waiting states go out on action.
 */
package com.zallavia.main.ui.homeagent.usermanager.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.usermanager.api.GetUserManagerApi
import com.zallavia.main.ui.homeagent.usermanager.api.ResetCustomerPassword
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean

/**
 * Customer list of the agent with paging, and the password reset from the list.
 */
class UserManagerVm : BaseVM() {
    val action = BaseLiveData<DeviceAction>()
    val userInfos = BaseLiveData<List<UserBean>>()
    val deleteResult = BaseLiveData<Boolean>()
    val inActivateResult = BaseLiveData<Boolean>()
    val activateResult = BaseLiveData<Boolean>()
    val resetCustomerResult = BaseLiveData<Boolean>()
    /**
     * The page last requested. getPage lets the screen tell whether userInfos holds a first page
     * or one to append.
     */
    private var page = 1

    fun getPage() = page

    /**
     * 获取用户列表
     * @param isFresh true 刷新 , false加载更多
     */
    fun getUserList(lifecycleOwner: LifecycleOwner, context: Context, keyWord: String?, isFresh: Boolean) {
        page = if (isFresh) 1 else page + 1
        val api = GetUserManagerApi()
        // A null or empty keyword leaves the filter unset.
        if (!TextUtils.isEmpty(keyWord)) api.keyword = keyWord
        api.pageNumber = page
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<ListResponse<UserBean>> {
            override fun onSucceed(result: ListResponse<UserBean>?) {
                result ?: return
                if (result.code == 0) {
                    // Only this page's rows are posted; joining pages is up to the observer.
                    userInfos.value = result.data
                } else {
                    // Rolls back a failed load-more: page 3 becomes 4 for the request and returns
                    // to 3, so the next load-more asks for 4 again.
                    if (page != 1) page -= 1
                    action.value = DeviceAction("showToast", result.message ?: context.getString(R.string.网络提示_请稍后重试))
                    // Sent after the toast so the screen can end its refresh or load-more state.
                    action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                }
            }

            override fun onFail(e: Exception?) {
                if (page != 1) page -= 1
                // The page is rolled back first, even though a token failure posts nothing else.
                if (e is TokenException) return
                action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
            }
        })
    }

    /**
     * Shows waiting, then sets resetCustomerResult to true on code 0; otherwise it shows a toast.
     */
    fun resetCustomerPassword(lifecycleOwner: LifecycleOwner, context: Context, customerId: String?) {
        action.value = DeviceAction("startWaiting")
        val api = ResetCustomerPassword()
        if (!TextUtils.isEmpty(customerId)) api.ids = customerId
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(result: BaseResponse<String>?) {
                action.value = DeviceAction("stopWaiting")
                result ?: return
                if (result.code == 0) resetCustomerResult.value = true
                else action.value = DeviceAction("showToast", result.message ?: context.getString(R.string.网络提示_请稍后重试))
            }

            override fun onFail(e: Exception?) {
                action.value = DeviceAction("stopWaiting")
                action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }
}
