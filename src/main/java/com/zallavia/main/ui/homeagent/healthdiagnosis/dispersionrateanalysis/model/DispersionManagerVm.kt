/*
 * Creates a dispersion analysis on the server and reports progress and outcome as events.
 * `createAnalysis` posts a date, station id and optional excluded device ids through EasyHttp,
 * bound to the caller's lifecycle. Every result is pushed onto `action` as a `HomeAgentAction`,
 * which the observing screen turns into a waiting dialog, a toast or success handling.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.model

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.CreateAnalysisForDispersionApi
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction

class DispersionManagerVm : BaseVM() {

    /**
     * This is the only outlet for results. Each request emits `startWaiting`, then `stopWaiting`
     * followed by a toast or the success event; a `TokenException` failure emits only
     * `stopWaiting`.
     */
    val action = BaseLiveData<HomeAgentAction>()

    /**
     * 分析-生成
     */
    fun createAnalysis(context: Context, lifecycle: LifecycleOwner, date: String, stationId: Long, nonDevicesIds: String = "") {
        // Emitted before the request is built, so the screen shows waiting at once; every callback
        // path below pairs it with `stopWaiting`.
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle)
            .api(CreateAnalysisForDispersionApi().apply {
                this.date = date
                this.stationId = stationId
                // An empty string leaves `nonDeviceIds` unset on the API object instead of
                // assigning an empty value.
                if (nonDevicesIds.isNotEmpty()) this.nonDeviceIds = nonDevicesIds
            })
            .request(object : OnHttpListener<BaseResponse<Any?>> {

                override fun onSucceed(data: BaseResponse<Any?>?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    when {
                        // A null body or any non-zero code counts as failure; the server's message
                        // is shown when present, otherwise the local string resource.
                        data == null || data.code != 0 -> {
                            if (data?.message != null) action.value = HomeAgentAction("showToast", data.message)
                            else action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        else -> action.value = HomeAgentAction("ACTION_CREATE_ANALYSIS_SUCCESS")
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // Token failures close the waiting dialog but raise no toast.
                    if (e is TokenException) return
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }
}
