/*
 * Listener that logs each outcome at debug level under the tag PermissionPassword, with no retry
 * or user-visible effect.
 */
package com.zallavia.local.util.password

import timber.log.Timber

/** 定时补发权限密码：结果只记日志 */
class SendPermissionPasswordBySimpleListener : PermissionPasswordListener {
    override fun onSuccess() {
        Timber.tag("PermissionPassword").d("权限密码下发成功")
    }

    override fun onFail(reason: String?) {
        Timber.tag("PermissionPassword").d("权限密码下发失败：$reason")
    }

    override fun onInfo(reason: String?) {
        Timber.tag("PermissionPassword").d(reason)
    }
}
