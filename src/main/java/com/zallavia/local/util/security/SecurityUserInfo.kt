package com.zallavia.local.util.security

/**
 * 安全模块账户信息（由 SecurityUserInfoAnalysis 解析得到）
 *
 * @param userId 用户ID，2 字节
 * @param permissionLevel 权限等级，2 字节
 * @param lockedStatus 锁定状态，2 字节
 */
data class SecurityUserInfo(
    val userId: Int,
    val permissionLevel: Int,
    var lockedStatus: Int
)
