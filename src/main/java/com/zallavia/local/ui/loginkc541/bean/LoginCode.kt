/*
 * Named values of the code field in the KC541 login reply.
 */
package com.zallavia.local.ui.loginkc541.bean

/**
 * KC541 登录应答码
 */
object LoginCode {
    const val LOGIN_SUCCESS = 0
    // 首次登录需修改密码
    const val LOGIN_RESET_PASSWORD = 2
}
