/*
 * Fetches one collector's detail into collectInfo and unbinds a collector, reporting the outcome
 * on unBindingResult; both requests are EasyHttp posts tied to the lifecycle owner. The action
 * live data carries toast and waiting commands, and failures other than a TokenException show a
 * toast with the server message or the generic retry text. Only the unbind shows a waiting
 * indicator, and both of its callbacks stop it before posting anything else.
 */
package com.zallavia.main.ui.homeagent.collectmanager.detail.module

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.collectmanager.api.GetCollectorDetail
import com.zallavia.main.ui.homeagent.collectmanager.api.UnBindingCollector
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceBean

/** One collector: its detail and unbinding it from its station. */
class CollectDetailVm : BaseVM() {
    val action = BaseLiveData<DeviceAction>()
    val collectInfo = BaseLiveData<CollectDeviceBean>()
    val unBindingResult = BaseLiveData<Boolean>()

    /**
     * Any non-zero code or failure posts null to collectInfo, replacing whatever detail was there
     * before.
     */
    fun getCollectorDetail(lifecycleOwner: LifecycleOwner, context: Context, collectorId: String?) {
        EasyHttp.post(lifecycleOwner).api(GetCollectorDetail().apply { this.collectorId = collectorId })
            .request(object : OnHttpListener<BaseResponse<CollectDeviceBean>> {
                override fun onSucceed(result: BaseResponse<CollectDeviceBean>?) {
                    if (result?.code == 0) collectInfo.value = result.data
                    else {
                        collectInfo.value = null
                        action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    collectInfo.value = null
                    if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    fun unBindingCollector(lifecycleOwner: LifecycleOwner, context: Context, collectorId: String?) {
        action.value = DeviceAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(UnBindingCollector().apply { this.collectorId = collectorId })
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = DeviceAction("stopWaiting")
                    if (result?.code != 0) action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                    // Posted on every success: true only for code 0, so a null result counts as
                    // false.
                    unBindingResult.value = result?.code == 0
                }

                override fun onFail(e: Exception?) {
                    action.value = DeviceAction("stopWaiting")
                    if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                    // Token failures skip the toast but still post false.
                    unBindingResult.value = false
                }
            })
    }
}
