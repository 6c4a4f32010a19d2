/*
 * Wraps SecurityUserInfoUtil calls for the account screen. Each request reads the device address
 * and TCP flag from DeviceUtil and posts a showWaitingDialog action. When the reply arrives, it
 * posts dismissWaitingDialog and then passes the result unchanged to the caller's callback. All UI
 * commands travel through mAction, which the activity observes.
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

class AdminUnlockAccountVm : BaseVM() {

    /**
     * Carries UI commands as a SelectModeAction holding a name and an optional message; these
     * names must match the ones the activity's observer switches on.
     */
    val mAction = BaseLiveData<SelectModeAction>()

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(tips: String) {
        mAction.value = SelectModeAction("showWaitingDialog", tips)
    }

    private fun showToast(msg: String) {
        mAction.value = SelectModeAction("showToast", msg)
    }

    /**
     * 查询所有用户信息
     */
    fun requestAllUserInfo(callback: (users: List<SecurityUserInfo>?) -> Unit) {
        val address = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        showDialog(StringUtils.getString(R.string.加载中))
        // The dismiss action is posted before the callback runs, so the waiting dialog is gone
        // before the caller shows toasts or redraws.
        SecurityUserInfoUtil.requestAllUserInfo(address, isTCP) { users ->
            dismissDialog()
            callback(users)
        }
    }

    /**
     * 解锁账户
     */
    fun requestUnlockAccount(userId: Int, callback: (ret: Boolean, msg: String?) -> Unit) {
        val address = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        showDialog(StringUtils.getString(R.string.处理中))
        // The same pattern applies here: the waiting dialog is shown while the request is pending,
        // then dismissed before ret and msg are passed on.
        SecurityUserInfoUtil.requestUnlockAccount(address, isTCP, userId) { ret, msg ->
            dismissDialog()
            callback(ret, msg)
        }
    }

    /**
     * 修改用户密码
     */
    fun requestModifyUserPassword(userId: Int, adminPassword: String, newPassword: String, callback: (ret: Boolean, msg: String?) -> Unit) {
        val address = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        showDialog(StringUtils.getString(R.string.处理中))
        SecurityUserInfoUtil.requestModifyUserPassword(address, isTCP, userId, adminPassword, newPassword) { ret, msg ->
            dismissDialog()
            callback(ret, msg)
        }
    }
}
