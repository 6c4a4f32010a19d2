/*
 * Maps each login role to its device username and to Chinese and English display names. It also
 * looks up a role from a username.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.internation.TranslationUtil

/**
 * 安全登录角色枚举
 */
enum class SecurityRole(private val roleNameZh: String, val username: String, private val roleNameEn: String) {

    /** 厂商 */
    SUPER_ADMIN("厂家", "kh-admin", "Manufacturer"),

    /** 管理员 */
    SYSTEM_ADMIN("管理员", "admin", "Administrator"),

    /** 运维 */
    OPERATOR("运维", "operator", "Operator"),

    /** 客户 */
    USER("客户", "user", "Customer");

    /** 获取显示名称：有不同于 roleNameZh 的翻译时返回翻译，否则返回 roleNameEn */
    val roleName: String
        get() {
            val translated = TranslationUtil.getTranslationkey(roleNameZh)
            // If the translation is empty or just returns the Chinese key unchanged, the English
            // name is used. For example, "厂家" with no translation shows "Manufacturer".
            return if (translated.isNotEmpty() && translated != roleNameZh) translated else roleNameEn
        }

    companion object {
        /**
         * Null or blank input gives null. Otherwise the trimmed name must match a username
         * exactly, so " admin " finds SYSTEM_ADMIN but "Admin" finds nothing.
         */
        fun fromUsername(username: String?): SecurityRole? =
            username?.takeIf { it.isNotBlank() }?.trim()?.let { name ->
                entries.find { it.username == name }
            }
    }
}
