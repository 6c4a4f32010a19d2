/*
 * Holds the I-V diagnosis screen's network calls and publishes their outcomes as live data for an
 * observing page. Each request is posted through EasyHttp, bound to the given lifecycle owner.
 * Results go to analysisResult, deviceResult or submitTaskResult, while toasts and waiting-dialog
 * commands go through the shared action stream as HomeAgentAction with a string key. A
 * TokenException failure returns early without a toast, and a success callback with a null
 * response publishes nothing. The report list keeps its own page counter: the isFresh overload
 * moves it, and the pageIndex overload may step it back after a failed load.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.model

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
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api.AddScanTask
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api.GetIVDevice
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api.ListScanTask
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IVDiagnosisAnalisys
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IvDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.TaskDeviceBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction

class IVDiagnosisVm : BaseVM() {
    // 页面行为
    val action = BaseLiveData<HomeAgentAction>()

    /**
     * Report list for the requested page. It is set to null on a non-zero code and on any failure
     * except a TokenException, so observers must handle null.
     */
    val analysisResult = BaseLiveData<List<TaskDeviceBean>>()
    /**
     * Device list for the requested page. Unlike the other results, it is set to null even when
     * the failure is a TokenException.
     */
    val deviceResult = BaseLiveData<List<IvDeviceBean>>()
    /**
     * Set to true when the server answers code 0 to a new scan task, and to false on a non-zero
     * code or a non-token failure.
     */
    val submitTaskResult = BaseLiveData<Boolean>()

    /**
     * Only the isFresh overload advances this; the pageIndex overload sends its argument without
     * storing it, and steps it back when that page fails to load.
     */
    var page = 1

    /**
     * I-V曲线报告列表数据请求（按刷新/加载更多计算页码）
     */
    fun requestListScanTaskData(
        context: Context,
        lifecycle: LifecycleOwner,
        deviceSNParam: String?,
        isFresh: Boolean = true
    ) {
        // A refresh restarts at page 1. A load-more moves to the next page before sending, so page
        // 2 becomes 3 and page 3 is requested.
        if (isFresh) {
            page = 1
        } else {
            page++
        }
        requestListScanTaskData(
            context,
            lifecycle,
            deviceSNParam,
            page
        )
    }

    /**
     * I-V曲线报告列表数据请求
     */
    fun requestListScanTaskData(
        context: Context,
        lifecycle: LifecycleOwner,
        deviceSN: String?,
        pageIndex: Int
    ) {
        EasyHttp.post(lifecycle)
            .api(ListScanTask().apply {
                this.setDeviceSn(deviceSN)
                this.setPageNumber(pageIndex)
            })
            .request(object : OnHttpListener<BaseResponse<IVDiagnosisAnalisys>> {
                override fun onSucceed(result: BaseResponse<IVDiagnosisAnalisys>?) {
                    result?.let {
                        // Code 0 means success. Any other code shows the server message, or the
                        // generic retry text when that message is null.
                        if (it.code == 0) {
                            // Either data or its result may be null, and observers receive that
                            // null the same way as a failure.
                            analysisResult.value = it.data?.result
                        } else {
                            it.message?.let { msg ->
                                action.value = HomeAgentAction("showToast", msg)
                            } ?: run {
                                action.value = HomeAgentAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                            analysisResult.value = null
                            // Steps back only if nothing has moved page since this call. For
                            // example, page is 2 and a load-more sends 3; if it fails, page
                            // returns to 2 and the next load-more retries 3. A refresh that reset
                            // page to 1 in the meantime is left alone, and page 1 is never stepped
                            // below.
                            if (pageIndex > 1 && page == pageIndex) page--
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A TokenException returns before any toast or result change, so observers get
                    // no value for this request.
                    if (e is TokenException) {
                        return
                    }
                    action.value =
                        HomeAgentAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    analysisResult.value = null
                    if (pageIndex > 1 && page == pageIndex) page--
                }
            })
    }

    /**
     * 检查I-V诊断设备
     */
    fun checkIvDevice(
        context: Context,
        lifecycle: LifecycleOwner,
        pageIndex: Int,
        deviceSn: String?
    ) {
        // Sends the device filter with the caller's own page number; this method neither reads nor
        // changes page.
        EasyHttp.post(lifecycle)
            .api(GetIVDevice().apply {
                this.setDevice(deviceSn)
                this.setPageNumber(pageIndex)
            })
            .request(object : OnHttpListener<ListResponse<IvDeviceBean>> {
                override fun onSucceed(result: ListResponse<IvDeviceBean>?) {
                    // Publishes the list as given, so a null body or null data reaches observers
                    // as null.
                    deviceResult.value = result?.data
                }

                override fun onFail(e: Exception?) {
                    // Cleared before the token check, so an observer receives a value on every
                    // failure.
                    deviceResult.value = null
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }

    /**
     * 提交I-V扫描任务
     */
    fun submitScanTask(
        context: Context,
        lifecycle: LifecycleOwner,
        deviceId: String?
    ) {
        // Shows the waiting dialog before sending. Each callback sends stopWaiting first, ahead of
        // the token check, so the dialog is closed on every callback path.
        action.value = (HomeAgentAction("startWaiting", ""))
        EasyHttp.post(lifecycle)
            .api(AddScanTask().apply {
                this.setDeviceId(deviceId)
            })
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = (HomeAgentAction("stopWaiting", ""))
                    // A null response leaves submitTaskResult unchanged once the dialog has
                    // closed.
                    result?.let {
                        if (it.code == 0) {
                            submitTaskResult.value = true
                        } else {
                            it.message?.let { msg ->
                                action.value = HomeAgentAction("showToast", msg)
                            } ?: run {
                                action.value = HomeAgentAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                            submitTaskResult.value = false
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = (HomeAgentAction("stopWaiting", ""))
                    if (e is TokenException) {
                        return
                    }
                    action.value =
                        HomeAgentAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    submitTaskResult.value = false
                }
            })
    }
}
