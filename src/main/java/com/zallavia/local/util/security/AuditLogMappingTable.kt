/*
 * Maps the numeric fields of an audit-log record to display text. Every description passes through
 * tr, which tries the translation table with the Chinese key and uses the English text when that
 * lookup misses. Codes outside a mapping's list show "Unknown" with the raw number, except in
 * eventUserDesc.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.internation.TranslationUtil

/**
 * 文案统一模板：`tr("中文 key", "English")`。
 *
 * - 运行时通过 [TranslationUtil.getTranslationkey] 动态查表：命中即返回目标语言文案，
 *   未命中（为空或等于 key 本身）返回英文文案。
 */
object AuditLogMappingTable {

    /**
     * A miss is either an empty result or the key returned unchanged. In both cases the English
     * argument is used.
     */
    private fun tr(zh: String, en: String): String =
        TranslationUtil.getTranslationkey(zh).let { translated ->
            if (translated.isNotEmpty() && translated != zh) translated else en
        }

    /**
     * Unmatched codes keep their number for diagnosis; code 9 with no translation reads "Unknown
     * event(9)".
     */
    fun codeDesc(code: Int): String = when (code) {
        1 -> tr("用户登录", "User login")
        2 -> tr("修改密码", "Modify password")
        3 -> tr("用户锁定", "User locked")
        4 -> tr("用户解锁", "User unlocked")
        else -> "${tr("未知事件", "Unknown event")}($code)"
    }

    /**
     * AuditLogBean also uses this mapping to describe its value field. It shares the 0–3 list with
     * eventUserDesc.
     */
    fun userTypeDesc(userType: Int): String = when (userType) {
        0 -> tr("厂家", "Manufacturer")
        1 -> tr("管理员", "Administrator")
        2 -> tr("运维", "Operator")
        3 -> tr("客户", "Customer")
        else -> "${tr("未知", "Unknown")}($userType)"
    }

    fun eventResDesc(eventRes: Int): String = when (eventRes) {
        0 -> tr("成功", "Success")
        1 -> tr("失败", "Fail")
        else -> "${tr("未知", "Unknown")}($eventRes)"
    }

    fun eventSrcDesc(eventSrc: Int): String = when (eventSrc) {
        0 -> tr("逆变器内部", "Inverter internal")
        // Sources 1 and 2 are fixed labels that skip translation.
        1 -> "APP"
        2 -> "PC"
        else -> "${tr("未知", "Unknown")}($eventSrc)"
    }

    /**
     * Unlike the other mappings, an unmatched user id falls back to "None" and does not show its
     * number.
     */
    fun eventUserDesc(eventUserId: Int): String = when (eventUserId) {
        0 -> tr("厂家", "Manufacturer")
        1 -> tr("管理员", "Administrator")
        2 -> tr("运维", "Operator")
        3 -> tr("客户", "Customer")
        else -> tr("无", "None")
    }

    fun eventTypeDesc(eventType: Int): String = when (eventType) {
        1 -> tr("系统", "System")
        2 -> tr("单元", "Unit")
        else -> "${tr("未知", "Unknown")}($eventType)"
    }

    fun eventClassDesc(eventClass: Int): String = when (eventClass) {
        1 -> tr("访问控制", "Access control")
        2 -> tr("请求失败", "Request failed")
        3 -> tr("控制系统事件", "Control system event")
        4 -> tr("配置更改", "Configuration change")
        5 -> tr("审计日志事件", "Audit log event")
        else -> "${tr("未知", "Unknown")}($eventClass)"
    }
}
