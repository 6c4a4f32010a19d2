package com.zallavia.local.util.role

/**
 * 
 * 角色工具类
 */
enum class RoleUtil {
    /**
     * A single enum constant serves as a process-wide singleton holding the current role.
     */
    INSTANCE;

    var role: Role = Role.USERROLE

    fun isUser():Boolean{
        return role == Role.USERROLE
    }

    fun isEngineer():Boolean{
        return role == Role.ENGINEERROLE
    }

    fun isManufacturer():Boolean{
        return role == Role.MANUFACTURERROLE
    }
}
