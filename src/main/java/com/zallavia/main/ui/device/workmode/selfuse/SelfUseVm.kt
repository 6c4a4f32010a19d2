/*
 * Fetches the self-use breakdown for a device and reports the outcome as SelfUseAction values on
 * one live-data stream. A success carrying data emits a pie-data action. Other outcomes emit a
 * toast action, except a TokenException, which emits nothing.
 */
package com.zallavia.main.ui.device.workmode.selfuse

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.request.PostRequest
import com.zallavia.base.http.bean.BaseResponse

class SelfUseVm : BaseVM() {
    val action = BaseLiveData<SelfUseAction>()

    /**
     * The request is bound to lifecycleOwner. The context is used only to load the fallback error
     * text.
     */
    fun getSelfUse(lifecycleOwner: LifecycleOwner, context: Context, deviceId: Long) {
        EasyHttp.post(lifecycleOwner).api(GetSelfUseV2Api().apply {
            this.deviceId = deviceId
        }).request(object : OnHttpListener<BaseResponse<SelfUseBean?>> {
            override fun onSucceed(result: BaseResponse<SelfUseBean?>?) {
                // A code of 0 means success. If data is null even though the code is 0, nothing is
                // emitted.
                if (result != null && result.code == 0) {
                    if (result.data != null) action.value = SelfUseAction(
                        ACTION_SELF_USE_PIE_DATA, result.data!!
                    )
                } else {
                    // The server's message is preferred as the toast text. Only a null result or a
                    // null message falls back to the generic retry text.
                    result?.message?.also {
                        action.postValue(SelfUseAction(ACTION_SHOW_TOAST, it))
                    } ?: run {
                        val errStr =
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        action.value = SelfUseAction(ACTION_SHOW_TOAST, errStr)
                    }
                }
            }

            override fun onFail(e: Exception?) {
                // A TokenException ends here without emitting any action.
                if (e is TokenException) return
                val errStr =
                    context.resources.getString(R.string.网络提示_请稍后重试)
                action.value = SelfUseAction(ACTION_SHOW_TOAST, errStr)
            }
        })
    }

}

/**
 * The action keys shared by SelfUseVm and SelfUseActivity.
 */
const val ACTION_SHOW_TOAST = "showToast"

// 自用电量，用电情况 饼图数据
const val ACTION_SELF_USE_PIE_DATA = "action_self_use_pie_data"
