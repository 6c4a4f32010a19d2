package com.zallavia.local.util.security

/**
 * 审计日志记录，单条 22 字节：
 *
 * | Offset | Field | 描述 |
 * |--------|-------|------|
 * | 0      | year  | 年（从 2000 计数） |
 * | 1      | month | 月 |
 * | 2      | day   | 日 |
 * | 3      | hour  | 小时 |
 * | 4      | minute| 分钟 |
 * | 5      | second| 秒 |
 * | 6-7    | code  | 事件代码 (U16) |
 * | 8-11   | value | 事件 value (U32) |
 * | 12-13  | eventRes   | 事件结果 |
 * | 14-15  | eventSrc   | 事件来源 |
 * | 16-17  | eventUserId| 用户 ID |
 * | 18-19  | eventType  | 事件类型 |
 * | 20-21  | eventClass | 事件类别 |
 */
data class AuditLogBean(
    val code: Int,
    val value: Int,
    val eventRes: Int,
    val eventSrc: Int,
    val eventUserId: Int,
    val eventType: Int,
    val eventClass: Int,
    val time: String,
){
    fun codeDesc():String{
        return AuditLogMappingTable.codeDesc(code)
    }

    /**
     * value is rendered with the user-type table, so it reads as a user type from 0 (manufacturer)
     * to 3 (customer).
     */
    fun valueDesc():String{
        return AuditLogMappingTable.userTypeDesc(value)
    }

    /**
     * Unlike the other descriptions, an unmatched id gives a plain None with no number.
     */
    fun eventUserDesc():String{
        return AuditLogMappingTable.eventUserDesc(eventUserId)
    }

    fun eventResDesc():String{
        return AuditLogMappingTable.eventResDesc(eventRes)
    }

    fun eventSrcDesc():String{
        return AuditLogMappingTable.eventSrcDesc(eventSrc)
    }

    fun eventTypeDesc():String{
        return AuditLogMappingTable.eventTypeDesc(eventType)
    }

    fun eventClassDesc():String{
        return AuditLogMappingTable.eventClassDesc(eventClass)
    }

    companion object {
        /**
         * These match the codes named in AuditLogMappingTable.codeDesc. Any other code renders as
         * unknown.
         */
        const val CODE_LOGIN = 1
        const val CODE_MODIFY_PASSWORD = 2
        const val CODE_USER_LOCK = 3
        const val CODE_USER_UNLOCK = 4
        fun userTypeDesc(userType: Int):String = AuditLogMappingTable.userTypeDesc(userType)
    }
}
