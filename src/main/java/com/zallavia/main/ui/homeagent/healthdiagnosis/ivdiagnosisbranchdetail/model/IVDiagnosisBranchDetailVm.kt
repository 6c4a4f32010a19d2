/*
 * Loads one branch's diagnosis data over HTTP and publishes it through two live data fields that
 * the screen observes. getPvInfo posts "startWaiting" first and "stopWaiting" when the request
 * ends in either success or failure. A response with code 0 publishes its data. Any other code
 * posts a toast message and publishes null. A TokenException failure only ends the waiting state.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.model

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api.GetPvInfo
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.bean.BranchDeviceBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction

class IVDiagnosisBranchDetailVm : BaseVM() {

    /**
     * Each event carries an action name and a message, and the observer decides what to show.
     */
    val action: BaseLiveData<HomeAgentAction> = BaseLiveData<HomeAgentAction>()
    val branchDeviceBean: BaseLiveData<BranchDeviceBean> = BaseLiveData<BranchDeviceBean>()

    /**
     * pvId is sent as given, even if null. The activity already checks for an empty value before
     * calling.
     */
    fun getPvInfo(lifecycle: LifecycleOwner, context: Context, pvId: String?) {
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle)
            .api(GetPvInfo().apply {
                this.pvId = pvId
            })
            .request(object :
                OnHttpListener<BaseResponse<BranchDeviceBean>> {
                override fun onSucceed(result: BaseResponse<BranchDeviceBean>?) {
                    action.value = HomeAgentAction("stopWaiting", "")

                    // If result is null, only "stopWaiting" has been posted and nothing else
                    // changes.
                    result?.run {
                        // Only code 0 counts as success, and its data may itself be null.
                        if (this.code == 0) {
                            branchDeviceBean.setValue(data)

                        } else {
                            // The server's message is used when present. Otherwise the localized
                            // retry prompt is shown.
                            if (message != null) {
                                action.value = HomeAgentAction(
                                    "showToast",
                                    message as String
                                )
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )

                            }
                            // Publishing null after an error is ignored by the activity's null
                            // check, so earlier content stays.
                            branchDeviceBean.setValue(null)
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")

                    // Token failures return before the toast and before the null is published.
                    if (e is TokenException) {
                        return
                    }

                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                    branchDeviceBean.setValue(null)

                }
            })

    }

}
