/*
 * Task that does no background work and calls
 * SendPermissionPassword.sendPermissionPasswordBySimple from onSuccess.
 */
package com.zallavia.local.util.password

import com.blankj.utilcode.util.ThreadUtils

/** 周期任务：每次下发一次权限密码（设备的权限会过期） */
class SendPermissionPasswordTask : ThreadUtils.SimpleTask<Boolean>() {
    override fun doInBackground(): Boolean = true

    override fun onSuccess(result: Boolean?) {
        SendPermissionPassword.sendPermissionPasswordBySimple()
    }
}
