/*
 * Supplies display metadata for power schedule log records. get finds the record point with the
 * given code among those ProtocolUtil returns for PointType.PowerLoger and converts it to a
 * PowerScheduleLogMapping. The event lookups map fixed numeric codes to labels. Each translated
 * label goes through tr, which uses the TranslationUtil result for the Chinese text when that
 * result is nonempty and differs from it, and otherwise the English text.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.protocol.analysis.bean.RecordPointBean
import com.zallavia.local.util.protocol.analysis.bean.RegType

object PowerScheduleLogMappingTable {

    /**
     * Translation helper:
     * Prefer translation key matched by TranslationUtil; fallback to English otherwise.
     */
    private fun tr(zh: String, en: String): String {
        val key = TranslationUtil.getTranslationkey(zh)
        return if (key.isNotEmpty() && key != zh) key else en
    }

    /**
     * Returns null when no point list is available or no point has this code; if several points
     * share a code, the first one wins.
     */
    fun get(code: Int): PowerScheduleLogMapping? {
        val pointList = ProtocolUtil.getRecordPoint(PointType.PowerLoger) ?: return null
        val bean = pointList.firstOrNull { it.code == code } ?: return null
        return toMapping(bean)
    }

    private fun toMapping(bean: RecordPointBean): PowerScheduleLogMapping {
        // A zero ratio becomes 1.0 so values stay unscaled, and a missing remark falls back to the
        // same "Code(n)" text that codeDesc uses.
        val ratio = if (bean.ratio == 0.0) 1.0 else bean.ratio
        val unit = bean.unit ?: ""
        return PowerScheduleLogMapping(
            code = bean.code,
            desc = bean.remark ?: "Code(${bean.code})",
            dataType = regTypeToDataType(bean.regType),
            unit = unit,
            precision = ratio,
            selections = bean.selections
        )
    }

    /**
     * Register types other than the four 16-bit and 32-bit kinds map to UNKNOWN.
     */
    private fun regTypeToDataType(regType: Int): UserLogDataType {
        return when (regType) {
            RegType.TYPE_UNSIGN_16 -> UserLogDataType.UINT16
            RegType.TYPE_SIGNED_16 -> UserLogDataType.INT16
            RegType.TYPE_UNSIGN_32 -> UserLogDataType.UINT32
            RegType.TYPE_SIGNED_32 -> UserLogDataType.INT32
            else -> UserLogDataType.UNKNOWN
        }
    }

    // ---- eventRes ----
    fun eventResDesc(eventRes: Int): String {
        // An unknown code appends its decimal number, so 7 gives "Unknown(7)" when no translation
        // is found.
        return when (eventRes) {
            0x0000 -> tr("成功", "Success")
            0x0001 -> tr("失败", "Fail")
            else -> "${tr("未知", "Unknown")}($eventRes)"
        }
    }

    // ---- eventSRC ----
    fun eventSrcDesc(eventSrc: Int): String {
        return when (eventSrc) {
            0x0000 -> tr("逆变器内部", "Inverter internal")
            // The APP and PC labels are returned as they are, without translation.
            0x0001 -> "APP"
            0x0002 -> "PC"
            else -> "${tr("未知", "Unknown")}($eventSrc)"
        }
    }

    // ---- eventUserID ----
    fun eventUserDesc(eventUserId: Int): String {
        // Unlike the other lookups, any unknown user id gives the "None" label without its number.
        return when (eventUserId) {
            0x00 -> tr("厂家", "Manufacturer")
            0x01 -> tr("管理员", "Administrator")
            0x02 -> tr("运维", "Operator")
            0x03 -> tr("客户", "Customer")
            else -> tr("无", "None")
        }
    }

    // ---- eventType ----
    fun eventTypeDesc(eventType: Int): String {
        return when (eventType) {
            0x0001 -> tr("系统", "System")
            0x0002 -> tr("单元", "Unit")
            else -> "${tr("未知", "Unknown")}($eventType)"
        }
    }

    // ---- eventClass ----
    fun eventClassDesc(eventClass: Int): String {
        return when (eventClass) {
            0x0001 -> tr("访问控制", "Access control")
            0x0002 -> tr("请求失败", "Request failed")
            0x0003 -> tr("控制系统事件", "Control system event")
            0x0004 -> tr("配置更改", "Configuration change")
            0x0005 -> tr("审计日志事件", "Audit log event")
            else -> "${tr("未知", "Unknown")}($eventClass)"
        }
    }
}
