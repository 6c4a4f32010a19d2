/*
 * Outcomes of one local login attempt, each carrying the role that was attempted.
 */
package com.zallavia.local.ui.login.listener

import com.zallavia.local.util.role.Role

/**
 * 本地登录结果
 */
interface LocalLoginListener {
    fun loginSuccess(role: Role)

    fun updateStateErrorTip(role: Role)

    fun loginFail(role: Role, errorTip: String?)
}
