/*
 * Holds the logged-in account for the whole process as a singleton. onLoginSuccess records the
 * trimmed username, the role derived from it and the password. afterInitialPasswordChanged
 * replaces only the password, and reset clears all three. isLogin and isInitialPassword are
 * computed from these fields on every read, so they always reflect the latest write.
 */
package com.zallavia.local.util.security

import timber.log.Timber

object SecurityAccountState {

    private const val DEFAULT_OPERATOR_USERNAME = "operator"
    private const val DEFAULT_OPERATOR_PASSWORD = "operator12345678"
    private const val DEFAULT_USER_USERNAME = "user"
    private const val DEFAULT_USER_PASSWORD = "user12345678"
    private const val DEFAULT_ADMIN_USERNAME = "admin"
    private const val DEFAULT_ADMIN_PASSWORD = "admin12345678"

    @Volatile
    var username: String? = null
        private set

    @Volatile
    var role: SecurityRole? = null
        private set

    @Volatile
    var loginPassword: String? = null
        private set

    /**
     * An empty name counts as logged out. For example, onLoginSuccess("  ", p) stores "" after
     * trimming, so isLogin stays false.
     */
    val isLogin: Boolean get() = !username.isNullOrEmpty()

    /** 调用处亦以方法形式读取登录状态与账户 */
    @JvmName("loginState") fun isLogin(): Boolean = isLogin
    @JvmName("currentUsername") fun getUsername(): String? = username
    @JvmName("currentLoginPassword") fun getLoginPassword(): String? = loginPassword
    @JvmName("currentRole") fun getRole(): SecurityRole? = role

    /**
     * True only when the username is one of the three built-in accounts and the stored password
     * equals that account's default. Any other name, or a null username or password, gives false.
     */
    val isInitialPassword: Boolean
        get() {
            val u = username ?: return false
            val p = loginPassword ?: return false
            return when (u) {
                DEFAULT_OPERATOR_USERNAME -> p == DEFAULT_OPERATOR_PASSWORD
                DEFAULT_USER_USERNAME -> p == DEFAULT_USER_PASSWORD
                DEFAULT_ADMIN_USERNAME -> p == DEFAULT_ADMIN_PASSWORD
                else -> false
            }
        }

    fun onLoginSuccess(username: String, password: String) {
        this.username = username.trim()
        // The role is derived from the trimmed name, so fromUsername sees exactly the value that
        // is stored.
        this.role = SecurityRole.fromUsername(this.username!!)
        this.loginPassword = password
        Timber.tag("SecurityLogin").d(
            "信息安全登录成功，记录账号：username=${this.username}, role=${this.role}, initialPassword=$isInitialPassword"
        )
    }

    fun afterInitialPasswordChanged(newPassword: String) {
        // Username and role are kept. isInitialPassword is re-evaluated and turns false unless the
        // new password equals the default again.
        this.loginPassword = newPassword
        Timber.tag("SecurityLogin").d("初始密码修改成功，更新登录密码后状态：isInitialPassword=$isInitialPassword")
    }

    fun reset() {
        username = null
        role = null
        loginPassword = null
    }
}
