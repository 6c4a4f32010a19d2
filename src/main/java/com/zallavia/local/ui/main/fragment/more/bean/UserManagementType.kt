/*
 * Lists the user-management actions with their title strings and decides which ones a security
 * role may see. visibleMenus runs every entry through canShow and keeps the survivors in
 * declaration order.
 */
package com.zallavia.local.ui.main.fragment.more.bean

import com.hjq.demo.R
import com.zallavia.local.util.security.SecurityRole

enum class UserManagementType(val titleRes: Int) {
    CHANGE_USER_PASSWORD(R.string.修改用户密码),
    CHANGE_PASSWORD(R.string.修改密码),
    UNLOCK_ACCOUNT(R.string.账户解锁),
    LOCK_CONFIG(R.string.锁定配置),
    AUTH_SWITCH(R.string.关闭网络安全认证);

    fun canShow(role: SecurityRole?): Boolean {
        return when (this) {
            CHANGE_USER_PASSWORD -> role == SecurityRole.SYSTEM_ADMIN || role == SecurityRole.SUPER_ADMIN
            // A null role, meaning no login, hides this entry, and SUPER_ADMIN is also excluded
            // while every other role sees it.
            CHANGE_PASSWORD -> role != null && role != SecurityRole.SUPER_ADMIN
            UNLOCK_ACCOUNT -> role == SecurityRole.SYSTEM_ADMIN || role == SecurityRole.SUPER_ADMIN
            LOCK_CONFIG -> role == SecurityRole.SYSTEM_ADMIN || role == SecurityRole.SUPER_ADMIN
            // Only SUPER_ADMIN gets this entry, so a null role hides it.
            AUTH_SWITCH -> role == SecurityRole.SUPER_ADMIN
        }
    }

    companion object {
        fun visibleMenus(role: SecurityRole?): List<UserManagementType> {
            return values().filter { it.canShow(role) }
        }
    }
}
