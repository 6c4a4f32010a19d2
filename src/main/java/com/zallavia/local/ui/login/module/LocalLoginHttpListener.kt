/*
 * Handles the collector's reply to the owner password check, reporting everything back to the
 * screen through vm.mAction.
 */
package com.zallavia.local.ui.login.module

import android.content.Context
import com.hjq.demo.R
import com.hjq.http.listener.OnHttpListener
import com.zallavia.local.ui.login.action.LocalLoginAction
import com.zallavia.local.ui.login.bean.BaseLoginResponseBean
import com.zallavia.local.util.role.Role

/**
 * 业主密码登录应答：通过后按角色继续本地登录，否则提示原因
 */
class LocalLoginHttpListener(
    private val role: Role,
    private val vm: LocalLoginVm,
    private val context: Context
) : OnHttpListener<BaseLoginResponseBean> {

    override fun onSucceed(result: BaseLoginResponseBean?) {
        // The waiting dialog is stopped first on every reply, before any toast or the next login
        // step.
        vm.mAction.value = LocalLoginAction("stopWaiting")
        // Only err_code 0 continues, by starting the role login. A null result, the default -1 or
        // any code not listed falls to the generic retry message.
        when (result?.err_code) {
            0 -> vm.requestLogin(role)
            2 -> vm.mAction.value = LocalLoginAction("showToast", context.getString(R.string.用户不存在))
            3 -> vm.mAction.value = LocalLoginAction("showToast", context.getString(R.string.密码错误))
            7 -> vm.mAction.value = LocalLoginAction("showToast", context.getString(R.string.密码和手机识别码都校验失败))
            else -> vm.mAction.value = LocalLoginAction("showToast", context.getString(R.string.网络提示_请稍后重试))
        }
    }

    override fun onFail(e: Exception?) {
        // A transport failure closes the waiting dialog and shows the same generic message as an
        // unknown code.
        vm.mAction.value = LocalLoginAction("stopWaiting")
        vm.mAction.value = LocalLoginAction("showToast", context.getString(R.string.网络提示_请稍后重试))
    }
}
