/*
 * Outcome and progress callbacks for sending a permission password.
 */
package com.zallavia.local.util.password

/** 权限密码下发结果与过程信息 */
interface PermissionPasswordListener {
    fun onSuccess()
    fun onFail(reason: String?)
    fun onInfo(reason: String?)
}
