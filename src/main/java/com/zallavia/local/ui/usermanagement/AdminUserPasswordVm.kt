/*
 * Runs the user-list and password-change requests for the activity through SecurityUserInfoUtil,
 * reading the device address and TCP flag fresh on every call. Each request posts a
 * showWaitingDialog action on mAction before it starts. It posts a dismissWaitingDialog action
 * when its callback arrives and then passes the result to the caller unchanged.
 */
package com.zallavia.local.ui.usermanagement

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.security.SecurityUserInfo
import com.zallavia.local.util.security.SecurityUserInfoUtil

class AdminUserPasswordVm : BaseVM() {

    /**
     * Event stream the activity observes; each value is a SelectModeAction holding an action name
     * and an optional message.
     */
    val mAction = BaseLiveData<SelectModeAction>()

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(msg: String?) {
        mAction.value = SelectModeAction("showWaitingDialog", msg)
    }

    private fun showToast(msg: String?) {
        mAction.value = SelectModeAction("showToast", msg)
    }

    /**
     * 请求获取所有用户信息
     */
    fun requestAllUserInfo(callback: (List<SecurityUserInfo>?) -> Unit) {
        val address = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        
        showDialog(StringUtils.getString(R.string.加载中))
        
        // The waiting dialog is dismissed for every result, including null, before the caller
        // receives it.
        SecurityUserInfoUtil.requestAllUserInfo(address, isTCP) { users ->
            dismissDialog()
            callback(users)
        }
    }

    /**
     * 请求修改用户密码
     */
    fun requestModifyUserPassword(
        userId: Int,
        adminPassword: String,
        newPassword: String,
        callback: (Boolean, String?) -> Unit
    ) {
        val address = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        
        showDialog(StringUtils.getString(R.string.处理中))
        
        SecurityUserInfoUtil.requestModifyUserPassword(
            address,
            isTCP,
            userId,
            adminPassword,
            newPassword
        ) { success, errorMsg ->
            dismissDialog()
            // success and errorMsg are passed through untouched; the activity decides what to
            // show.
            callback(success, errorMsg)
        }
    }
}
