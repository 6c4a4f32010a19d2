/*
 * Tracks an in-memory login flag that starts false. Logging out also resets SecurityAccountState.
 */
package com.zallavia.local.util

import com.zallavia.local.util.security.SecurityAccountState

object LoginUtil {

    private var loginState = false

    fun loginSuccess() {
        loginState = true
    }

    fun loginExit() {
        loginState = false
        SecurityAccountState.reset()
    }

    val isLogin: Boolean
        get() = loginState
}
