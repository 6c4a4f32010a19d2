/*
 * Sends each device search request with EasyHttp and turns every reply into a DeviceSearchAction
 * on the single action LiveData, which the page observes by action name. Requests go either
 * through request, which first posts startWaiting, or straight to EasyHttp with a Done whose
 * waiting flag is false, so start, stop, status and the address change status send no dialog
 * actions. Done picks the failure path: waiting calls get stopWaiting plus a toast, the others get
 * their own action name with null. One getSearchResult overload instead returns a cold Flow that
 * emits one result or null and completes.
 */
package com.zallavia.local.ui.devicesearch

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.zallavia.local.ui.collectorconfig.BaseKVBean
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 设备寻址：寻址类型、开始/停止/状态、寻址结果、可添加的设备类型、修改单台设备地址及其结果
 */
class DeviceSearchVm : BaseVM() {

    /**
     * JvmName renames the property getter so it does not clash on the JVM with getAction below;
     * both return the same LiveData.
     */
    @get:JvmName("actionLiveData")
    val action = BaseLiveData<DeviceSearchAction>()

    fun getAction(): BaseLiveData<DeviceSearchAction> = action

    /**
     * Through request, the page sees startWaiting, then stopWaiting and ACTION_GET_SEARCH_TYPE
     * with the list, or stopWaiting and a toast on failure.
     */
    fun getSearchTypeList(lifecycleOwner: LifecycleOwner, context: Context) =
        request(lifecycleOwner, GetAutoAddressTypeApi(), object : Done<ArrayList<BaseKVBean>>(context, "ACTION_GET_SEARCH_TYPE") {})

    /**
     * type and number are set on the api object's type and num fields; no dialog actions, and a
     * failure posts ACTION_SEARCH_START with null.
     */
    fun startSearch(lifecycleOwner: LifecycleOwner, context: Context, type: Int, number: Int) =
        EasyHttp.post(lifecycleOwner).api(StartAutoAddressApi().apply {
            this.type = type
            num = number
        }).request(object : Done<DeviceResponseBean>(context, "ACTION_SEARCH_START", false) {})

    fun stopSearch(lifecycleOwner: LifecycleOwner, context: Context) =
        EasyHttp.post(lifecycleOwner).api(StopAutoAddressApi())
            .request(object : Done<DeviceResponseBean>(context, "ACTION_SEARCH_STOP", false) {})

    /**
     * Posts no dialog actions, so it can be called again and again; a failure gives
     * ACTION_SEARCH_STATUS with null.
     */
    fun getSearchStatue(lifecycleOwner: LifecycleOwner, context: Context) =
        EasyHttp.post(lifecycleOwner).api(GetAutoAddressStatusApi())
            .request(object : Done<DeviceResponseBean>(context, "ACTION_SEARCH_STATUS", false) {})

    fun getSearchResult(lifecycleOwner: LifecycleOwner, context: Context, type: Int) =
        request(lifecycleOwner, GetAutoAddressResultApi().apply { this.type = type },
            object : Done<DeviceSearchResultListBean>(context, "ACTION_SEARCH_RESULT") {})

    /**
     * 寻址结果（一次请求，失败时为 null）
     */
    fun getSearchResult(type: Int): Flow<DeviceSearchResultListBean?> = callbackFlow {
        // Uses the application-wide lifecycle, so this overload needs no LifecycleOwner.
        EasyHttp.post(ApplicationLifecycle.getInstance()).api(GetAutoAddressResultApi().apply { this.type = type })
            .request(object : OnHttpListener<DeviceSearchResultListBean> {
                override fun onSucceed(result: DeviceSearchResultListBean?) {
                    // trySend then close makes the flow emit one value and complete; a collector
                    // sees null both on failure and when the success result is null.
                    trySend(result)
                    close()
                }

                override fun onFail(e: Exception?) {
                    trySend(null)
                    close()
                }
            })
        // Keeps the producer alive until a callback closes the channel or the collector cancels.
        awaitClose()
    }

    fun getDevTypeByCommType(lifecycleOwner: LifecycleOwner, context: Context, commType: Int) =
        request(lifecycleOwner, GetDevTypeByCommTypeApi().apply { comm_type = commType },
            object : Done<ArrayList<DevTypeByCommTypeBean>>(context, "ACTION_DEV_TYPE_BY_COMM_TYPE") {})

    /**
     * Copies type, old and new field by field from the page's bean into the api object.
     */
    fun updateSearchDevice(lifecycleOwner: LifecycleOwner, context: Context, bean: SetAutoAddressDevInfoBean) =
        request(lifecycleOwner, SetAutoAddressDevInfoApi().apply {
            type = bean.type
            old = bean.old
            new = bean.new
        }, object : Done<DeviceResponseBean>(context, "ACTION_SET_AUTO_ADDRESS_DEV_INFO") {})

    fun updateSearchDeviceStatue(lifecycleOwner: LifecycleOwner, context: Context) =
        EasyHttp.post(lifecycleOwner).api(GetSetAutoAddressDevInfoStatusApi())
            .request(object : Done<DeviceResponseBean>(context, "ACTION_SET_AUTO_ADDRESS_DEV_INFO_STATUE", false) {})

    /**
     * startWaiting is posted before the call, so every Done with waiting true posts stopWaiting
     * first on both success and failure.
     */
    private fun request(lifecycleOwner: LifecycleOwner, api: IRequestApi, listener: OnHttpListener<*>) {
        action.value = DeviceSearchAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(api).request(listener)
    }

    /**
     * 应答以 name 为动作名交给页面；失败时寻址类的动作带 null 交给页面处理，其余提示网络错误
     */
    private abstract inner class Done<T>(val context: Context, val name: String, val waiting: Boolean = true) : OnHttpListener<T> {
        override fun onSucceed(result: T?) {
            // stopWaiting goes out before the result action, so the dialog closes before the page
            // handles the result.
            if (waiting) action.value = DeviceSearchAction("stopWaiting")
            action.value = DeviceSearchAction(name, result)
        }

        override fun onFail(e: Exception?) {
            // With waiting true the page never receives name on failure, only a generic toast;
            // with waiting false it receives name with null and must handle that.
            if (waiting) {
                action.value = DeviceSearchAction("stopWaiting")
                action.value = DeviceSearchAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            } else {
                action.value = DeviceSearchAction(name, null)
            }
        }
    }
}
