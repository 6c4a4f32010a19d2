/*
 * Wraps three POST requests keyed by a device id, each tied to the caller's LifecycleOwner, and
 * turns the replies into SelfCheckAction values on the shared action LiveData. A reply with a
 * non-zero code becomes a showToast action carrying the server message, or the generic retry text
 * when there is none. A zero code becomes the call's own success action. Failures raised as
 * TokenException emit nothing, and any other failure emits the generic retry toast.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse

class SelfCheckVm : BaseVM() {
    /**
     * Single channel for all three requests; observers tell results apart by the action string, as
     * SelfCheckReportActivity does.
     */
    val action = BaseLiveData<SelfCheckAction>()

    /**
     * Emits only the selfCheckState field of the status bean under "get_self_check_statue", not
     * the whole bean.
     */
    fun getSelfCheckStatue(lifecycleOwner: LifecycleOwner ,context: Context, deviceId: Long){
        EasyHttp.post(lifecycleOwner)
            .api(GetSelfCheckStatueApi().apply {
                this.deviceId = deviceId
            })
            .request(object : OnHttpListener<BaseResponse<SelfCheckStatueBean>> {
                override fun onSucceed(result: BaseResponse<SelfCheckStatueBean>?) {
                    // A null result also lands here, since null != 0; its message is then null as
                    // well, so the generic retry text is shown.
                    if (result?.code != 0) {
                        if (result?.message != null){
                            action.postValue(SelfCheckAction("showToast",result.message as Any))
                        }else{
                            action.setValue(SelfCheckAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                        }
                    } else {
                        // Reaching this branch means result is non-null with code 0; a null data
                        // field emits no action at all.
                        if (result.data != null){
                            action.postValue(SelfCheckAction(
                                "get_self_check_statue",
                                result?.data?.selfCheckState as Any
                            ))
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.postValue(SelfCheckAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                }
            })
    }

    /**
     * Emits the whole ReportBean under "get_self_check_report_success", which
     * SelfCheckReportActivity casts back to ReportBean.
     */
    fun getSelfCheckReport(lifecycleOwner: LifecycleOwner, context: Context ,deviceId: Long){
        EasyHttp.post(lifecycleOwner)
            .api(GetSelfCheckReportApi().apply {
                this.deviceId = deviceId
            })
            .request(object : OnHttpListener<BaseResponse<ReportBean>> {
                override fun onSucceed(result: BaseResponse<ReportBean>?) {
                    if (result?.code != 0) {
                        if (result?.message != null){
                            action.postValue(SelfCheckAction("showToast",result.message as Any))
                        }else{
                            action.setValue(SelfCheckAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                        }
                    } else {
                        // With no data the caller receives nothing and keeps whatever it showed
                        // before.
                        if (result.data != null){
                            action.postValue(SelfCheckAction(
                                "get_self_check_report_success",
                                result?.data!! as Any
                            ))
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.setValue(SelfCheckAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                }
            })
    }

    /**
     * The response body is ignored; success is signalled by "start_self_check_success" with no
     * payload.
     */
    fun startSelfCheck(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long){
        EasyHttp.post(lifecycleOwner)
            .api(StartSelfCheckApi().apply {
                this.deviceId = deviceId
            })
            .request(object :OnHttpListener<BaseResponse<Any>>{
                override fun onSucceed(result: BaseResponse<Any>?) {
                    if (result?.code != 0) {
                        if (result?.message != null){
                            action.postValue(SelfCheckAction("showToast",result.message as Any))
                        }else{
                            action.setValue(SelfCheckAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                        }
                    } else {
                        action.postValue(SelfCheckAction("start_self_check_success"))
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.setValue(SelfCheckAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                }

            })
    }
}
