/*
 * Loads one customer's details and runs the account actions for the detail screen, reporting
 * through LiveData. getCustomerDetail posts the bean to userInfo, or null on failure. The four
 * actions share send, which wraps the request in a waiting indicator and sets the matching result
 * to true on success. Toasts and the waiting indicator go out as DeviceAction values on action,
 * for the screen to show.
 */
package com.zallavia.main.ui.homeagent.usermanager.detail.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.usermanager.api.ActivateCustomer
import com.zallavia.main.ui.homeagent.usermanager.api.DeleteCustomer
import com.zallavia.main.ui.homeagent.usermanager.api.GetCustomerDetail
import com.zallavia.main.ui.homeagent.usermanager.api.InActivateCustomer
import com.zallavia.main.ui.homeagent.usermanager.api.ResetCustomerPassword
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean

/**
 * One customer of the agent: its details and the account actions (delete, disable, enable, reset
 * password). Each action posts "startWaiting"/"stopWaiting" around the request.
 */
class UserDetailVm : BaseVM() {
    val action = BaseLiveData<DeviceAction>()
    val userInfo = BaseLiveData<UserBean>()
    val deleteResult = BaseLiveData<Boolean>()
    val inActivateResult = BaseLiveData<Boolean>()
    val activateResult = BaseLiveData<Boolean>()
    val resetCustomerResult = BaseLiveData<Boolean>()

    /**
     * A null answer posts nothing. Code 0 posts data, which may itself be null. Any other code
     * posts null, plus a toast with the server message or a fallback text.
     */
    fun getCustomerDetail(lifecycleOwner: LifecycleOwner, context: Context, userId: String?, customerId: String?) {
        val api = GetCustomerDetail().apply {
            this.userId = userId
            this.customerId = customerId
        }
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<BaseResponse<UserBean>> {
            override fun onSucceed(result: BaseResponse<UserBean>?) {
                result ?: return
                if (result.code == 0) userInfo.value = result.data
                else {
                    userInfo.value = null
                    action.value = DeviceAction("showToast", result.message ?: context.getString(R.string.网络提示_请稍后重试))
                }
            }

            override fun onFail(e: Exception?) {
                userInfo.value = null
                // A TokenException clears userInfo but shows no toast.
                if (e is TokenException) return
                action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * ids is set only for a non-empty customerId, so an empty or null one leaves the request's ids
     * at its default. Delete passes no success text, so a successful delete shows no toast.
     */
    fun deleteCustomer(lifecycleOwner: LifecycleOwner, context: Context, customerId: String?) =
        send(lifecycleOwner, context, DeleteCustomer().apply { if (!TextUtils.isEmpty(customerId)) ids = customerId }, null, deleteResult)

    //禁用
    fun inActivateCustomer(lifecycleOwner: LifecycleOwner, context: Context, customerId: String?) =
        send(lifecycleOwner, context, InActivateCustomer().apply { if (!TextUtils.isEmpty(customerId)) ids = customerId },
            R.string.用户详情_禁用成功, inActivateResult)

    //启用
    fun activateCustomer(lifecycleOwner: LifecycleOwner, context: Context, customerId: String?) =
        send(lifecycleOwner, context, ActivateCustomer().apply { if (!TextUtils.isEmpty(customerId)) ids = customerId },
            R.string.用户详情_启用成功, activateResult)

    /**
     * No success text here either; the screen reacts to resetCustomerResult.
     */
    fun resetCustomerPassword(lifecycleOwner: LifecycleOwner, context: Context, customerId: String?) =
        send(lifecycleOwner, context, ResetCustomerPassword().apply { if (!TextUtils.isEmpty(customerId)) ids = customerId },
            null, resetCustomerResult)

    /**
     * okText is the string shown on success, or null for none. out only ever receives true, so a
     * failure shows up only as a toast.
     */
    private fun send(lifecycleOwner: LifecycleOwner, context: Context, api: IRequestApi, okText: Int?, out: BaseLiveData<Boolean>) {
        action.value = DeviceAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<BaseResponse<String>> {
            override fun onSucceed(result: BaseResponse<String>?) {
                // The waiting indicator stops before anything else, so it ends even when the
                // answer is null.
                action.value = DeviceAction("stopWaiting")
                result ?: return
                if (result.code == 0) {
                    okText?.let { action.value = DeviceAction("showToast", context.getString(it)) }
                    out.value = true
                } else action.value = DeviceAction("showToast", result.message ?: context.getString(R.string.网络提示_请稍后重试))
            }

            // Every failure here, TokenException included, shows the fallback toast.
            override fun onFail(e: Exception?) {
                action.value = DeviceAction("stopWaiting")
                action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }
}
