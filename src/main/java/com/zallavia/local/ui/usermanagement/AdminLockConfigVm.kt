/*
 * Saves the lock count and lock time for the current device by delegating to SecurityUserInfoUtil,
 * and wraps the call in waiting-dialog events on mAction, which AdminLockConfigActivity observes.
 */
package com.zallavia.local.ui.usermanagement

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.security.SecurityUserInfoUtil

/**
 * 锁定配置 ViewModel
 */
class AdminLockConfigVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()

    private fun dismissDialog() {
        mAction.setValue(SelectModeAction("dismissWaitingDialog"))
    }

    private fun showDialog(message: String?) {
        mAction.setValue(SelectModeAction("showWaitingDialog", message))
    }

    private fun showToast(message: String?) {
        mAction.setValue(SelectModeAction("showToast", message))
    }

    /**
     * 保存锁定配置
     */
    fun requestSaveLockConfig(
        lockCount: Int,
        lockTime: Int,
        callback: (Boolean, String?) -> Unit
    ) {
        // Device address and transport type are read when the call is made, so the save targets
        // whatever device DeviceUtil reports at that moment.
        val address = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        showDialog(StringUtils.getString(R.string.处理中))
        SecurityUserInfoUtil.requestSaveLockConfig(address, isTcp, lockCount, lockTime) { success, message ->
            dismissDialog()
            callback(success, message)
        }
    }
}
