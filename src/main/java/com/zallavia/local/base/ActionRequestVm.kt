/*
 * Lets a page VM run an EasyHttp POST and receive the waiting, result and error steps as values of
 * one action LiveData. Callers pass a Done subclass as the listener, so each answer first closes
 * the wait and then delivers its action.
 */
package com.zallavia.local.base

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener

/**
 * 请求结果以动作交给页面的 VM：请求前 "startWaiting"；应答时 "stopWaiting" 后以 name 为动作名带上结果，
 * 失败时 "stopWaiting" 后 "showToast" 网络提示。[toAction] 由动作名与值做出页面的动作。
 */
abstract class ActionRequestVm<A>(private val toAction: (String, Any?) -> A) : BaseVM() {

    val action = BaseLiveData<A>()

    /**
     * Posts startWaiting before the request is built with lifecycleOwner and sent.
     */
    protected fun request(lifecycleOwner: LifecycleOwner, api: IRequestApi, listener: OnHttpListener<*>) {
        action.value = toAction("startWaiting", null)
        EasyHttp.post(lifecycleOwner).api(api).request(listener)
    }

    /**
     * 应答以 name 为动作名交给页面（具体类型由匿名子类给出，供解析）
     */
    protected abstract inner class Done<T>(val context: Context, val name: String) : OnHttpListener<T> {
        /**
         * stopWaiting is set before the result, so the page closes its waiting dialog first; both
         * values go in order to the same LiveData.
         */
        override fun onSucceed(result: T?) {
            action.value = toAction("stopWaiting", null)
            action.value = toAction(name, result)
        }

        override fun onFail(e: Exception?) {
            action.value = toAction("stopWaiting", null)
            // The page gets only a message from a string resource; the exception is not passed on.
            action.value = toAction("showToast", context.getString(R.string.网络提示_请稍后重试))
        }
    }
}
