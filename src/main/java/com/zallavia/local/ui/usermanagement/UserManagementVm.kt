/*
 * Runs the user-management requests for UserManagementActivity. Each request reads the device
 * address and TCP flag from DeviceUtil, posts a waiting-dialog action on mAction, and calls
 * SecurityUserInfoUtil or SecurityAuthSwitchUtil. When that call returns, the VM posts the
 * dismissal and then hands (result, errorMsg) to the caller's callback. The activity observes
 * mAction and turns each action string into a waiting dialog or a toast; results reach it only
 * through the callback.
 */
package com.zallavia.local.ui.usermanagement

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityAuthSwitchUtil
import com.zallavia.local.util.security.SecurityRole
import com.zallavia.local.util.security.SecurityUserInfoUtil

/**
 *  用户管理页面 VM。承接用户管理相关用户操作（修改密码 / 开关信息安全），
 *  底层复用 [SecurityUserInfoUtil] 与 [SecurityAuthSwitchUtil]。
 */
class UserManagementVm : BaseVM() {

    /**
     * UI requests are sent as SelectModeAction values whose action string the activity matches.
     */
    val mAction = BaseLiveData<SelectModeAction>()

    // region 通用 UI 回调

    private fun dismissDialog() {
        mAction.value = SelectModeAction(action = "dismissWaitingDialog")
    }

    private fun showDialog(string: String?) {
        mAction.value = SelectModeAction(action = "showWaitingDialog", message = string)
    }

    private fun showToast(str: String?) {
        mAction.value = SelectModeAction(action = "showToast", message = str)
    }

    // endregion

    /**
     *  修改当前登录账号的密码。
     *
     *  @param oldPassword 用户在弹窗里输入的原密码
     *  @param newPassword 用户在弹窗里输入的新密码
     *  @param callback    完成回调 (success, errorMsg)，供弹窗按结果决定是否关闭
     */
    fun requestChangePassword(oldPassword: String, newPassword: String,
                              callback: (Boolean, String?) -> Unit) {
        val userId = SecurityUserInfoUtil.userIdOfRole(SecurityAccountState.role)
        // Without a user id for the current role, the request fails at once with the generic
        // failure text, before any waiting dialog or device call.
        if (userId == null) {
            callback(false, StringUtils.getString(R.string.修改密码失败))
            return
        }
        val host = DeviceUtil.getAddress()
        val isTCPDevice = DeviceUtil.isTCP()
        // The waiting dialog is shown only after the early return, so each show is paired with the
        // dismissal in the result lambda.
        showDialog(StringUtils.getString(R.string.处理中))

        SecurityUserInfoUtil.requestChangePassword(
            host, isTCPDevice, userId, oldPassword, newPassword
        ) { result, errorMsg ->
            dismissDialog()
            // The waiting dialog is dismissed before the callback, so it is already gone when the
            // activity shows a toast or navigates.
            callback(result, errorMsg)
        }
    }

    /**
     *  开启网络安全认证。
     *  @param numericPassword 输入的纯数字密码（最多 6 位）
     */
    fun requestEnableSecurity(numericPassword: String, callback: (Boolean, String?) -> Unit) {
        val host = DeviceUtil.getAddress()
        val isTCPDevice = DeviceUtil.isTCP()
        showDialog(StringUtils.getString(R.string.处理中))
        SecurityAuthSwitchUtil.requestEnableSecurity(host, isTCPDevice, numericPassword) { result, errorMsg ->
            dismissDialog()
            callback(result, errorMsg)
        }
    }

    /**
     *  关闭网络安全认证。
     *  @param rawPassword 输入的当前超级管理员密码
     */
    fun requestDisableSecurity(rawPassword: String, callback: (Boolean, String?) -> Unit) {
        val host = DeviceUtil.getAddress()
        val isTCPDevice = DeviceUtil.isTCP()
        // Disabling security always uses the super-admin username, regardless of the logged-in
        // role.
        val username = SecurityRole.SUPER_ADMIN.username
        showDialog(StringUtils.getString(R.string.处理中))
        SecurityAuthSwitchUtil.requestDisableSecurity(host, isTCPDevice, username, rawPassword) { result, errorMsg ->
            dismissDialog()
            callback(result, errorMsg)
        }
    }
}
