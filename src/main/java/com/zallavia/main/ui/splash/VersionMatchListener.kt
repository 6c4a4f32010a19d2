/*
 * Turns a boolean-result HTTP response into SplashAction events on the given SplashVm's mAction.
 * Code 0 with data sends "check_trial_success" carrying the boolean, a non-zero code or a failure
 * sends "check_trial_fail", and code 0 with null data emits nothing.
 */
package com.zallavia.main.ui.splash

import android.util.Log
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse

class VersionMatchListener(private val vm: SplashVm) : OnHttpListener<BaseResponse<Boolean>> {
    override fun onSucceed(result: BaseResponse<Boolean>?) {
        Log.i("getVersionMatch", "onSucceed: ${result?.data}")
        if (result?.code == 0) {
            if (result?.data != null) {
                vm.mAction.value = SplashAction(event = "check_trial_success",result.data!!)
            }
        } else {
            vm.mAction.value = SplashAction(event = "check_trial_fail")
        }
    }

    override fun onFail(e: Exception?) {
        Log.i("getVersionMatch", "onFail: ${e?.message}")
        vm.mAction.value = SplashAction(event = "check_trial_fail")

    }

}
