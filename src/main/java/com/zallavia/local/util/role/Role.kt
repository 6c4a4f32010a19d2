/*
 * Lists the three roles that RoleUtil.role can hold.
 */
package com.zallavia.local.util.role

/**
 * 
 * 角色类型枚举
 */
enum class Role {
    USERROLE,
    ENGINEERROLE,
    MANUFACTURERROLE
}
