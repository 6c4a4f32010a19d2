/*
 * Resolves user-log codes against the protocol's UserLoger record points, building UserLogMapping
 * values. It also turns numeric event result, source, user, type and class values into translated
 * labels, falling back to English. None of these lookups caches anything, so each get call reads
 * the record points again.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.protocol.analysis.bean.RecordPointBean
import com.zallavia.local.util.protocol.analysis.bean.RegType

object UserLogMappingTable {
    private const val TAG = "UserLogMapping"

    fun get(code: Int): UserLogMapping? {
        // Returns null when no UserLoger points are available or none has this code; if codes
        // repeat, the first match wins.
        val list = ProtocolUtil.getRecordPoint(PointType.UserLoger) ?: return null
        val bean = list.firstOrNull { it.code == code } ?: return null
        return bean.toMapping()
    }

    private fun RecordPointBean.toMapping(): UserLogMapping {
        // A missing remark becomes "Code(n)" and a zero ratio becomes 1.0, so scaling never
        // multiplies by zero.
        return UserLogMapping(
            code = code,
            desc = remark ?: "Code($code)",
            dataType = regType.toUserLogDataType(),
            unit = unit ?: "",
            precision = if (ratio == 0.0) 1.0 else ratio,
            selections = selections
        )
    }

    /**
     * Any register type other than these four maps to UNKNOWN.
     */
    private fun Int.toUserLogDataType(): UserLogDataType {
        return when (this) {
            RegType.TYPE_UNSIGN_16 -> UserLogDataType.UINT16
            RegType.TYPE_SIGNED_16 -> UserLogDataType.INT16
            RegType.TYPE_UNSIGN_32 -> UserLogDataType.UINT32
            RegType.TYPE_SIGNED_32 -> UserLogDataType.INT32
            else -> UserLogDataType.UNKNOWN
        }
    }

    // 优先返回翻译字典中的文案，无有效翻译时返回英文
    private fun t(zh: String, en: String): String {
        // An empty result or one equal to the key counts as untranslated.
        return TranslationUtil.getTranslationkey(zh).takeIf { it.isNotEmpty() && it != zh } ?: en
    }

    /**
     * Unlisted values get the "Unknown" label with the raw number appended, for example
     * "Unknown(7)"; the event source, type and class lookups below do the same.
     */
    fun eventResDesc(eventRes: Int): String = when (eventRes) {
        0 -> t("成功", "Success")
        1 -> t("失败", "Fail")
        else -> "${t("未知", "Unknown")}($eventRes)"
    }

    fun eventSrcDesc(eventSrc: Int): String = when (eventSrc) {
        0 -> t("逆变器内部", "Inverter internal")
        1 -> "APP"
        2 -> "PC"
        else -> "${t("未知", "Unknown")}($eventSrc)"
    }

    /**
     * Unlike the other lookups, an unlisted user id gives "None" without the number.
     */
    fun eventUserDesc(eventUserId: Int): String = when (eventUserId) {
        0 -> t("厂家", "Manufacturer")
        1 -> t("管理员", "Administrator")
        2 -> t("运维", "Operator")
        3 -> t("客户", "Customer")
        else -> t("无", "None")
    }

    fun eventTypeDesc(eventType: Int): String = when (eventType) {
        1 -> t("系统", "System")
        2 -> t("单元", "Unit")
        else -> "${t("未知", "Unknown")}($eventType)"
    }

    fun eventClassDesc(eventClass: Int): String = when (eventClass) {
        1 -> t("访问控制", "Access control")
        2 -> t("请求失败", "Request failed")
        3 -> t("控制系统事件", "Control system event")
        4 -> t("配置更改", "Configuration change")
        5 -> t("审计日志事件", "Audit log event")
        else -> "${t("未知", "Unknown")}($eventClass)"
    }
}
