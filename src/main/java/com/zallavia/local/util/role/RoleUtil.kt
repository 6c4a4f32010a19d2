/*
 * Keeps a single process-wide current role, starting as USERROLE; each check compares it with one
 * enum constant.
 */
package com.zallavia.local.util.role

/**
 * 
 * 角色工具类
 */
object RoleUtil {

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
