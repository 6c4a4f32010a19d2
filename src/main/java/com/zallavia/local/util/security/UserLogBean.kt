/*
 * Holds one parsed operation-log record from the inverter and turns its raw numbers into display
 * text through lookups in UserLogMappingTable. The mapping entry for code drives both codeDesc and
 * valueDesc, while each event field goes through its own table lookup.
 */
package com.zallavia.local.util.security

import java.util.Locale

/**
 * 操作日志实体类
 *
 * 对应逆变器一条操作日志记录的解析结果。
 * 展示值根据映射表的精度(precision)动态计算。
 */
data class UserLogBean(
    /** 日志代码 */
    val code: Int,
    /** 原始值（结合精度和单位可计算实际值） */
    val value: Int,
    /** 操作结果 */
    val eventRes: Int,
    /** 操作来源 */
    val eventSrc: Int,
    /** 操作用户ID */
    val eventUserId: Int,
    /** 操作类型 */
    val eventType: Int,
    /** 事件类别 */
    val eventClass: Int,
    /** 时间 */
    val time: String,
) {
    /**
     * An unknown code falls back to its number, so code 17 gives "Code(17)".
     */
    fun codeDesc(): String =
        UserLogMappingTable.get(code)?.desc ?: "Code($code)"

    /**
     * 值展示：优先使用 selections 映射值，
     * 否则根据 precision * value + unit 组合展示
     */
    fun valueDesc(): String {
        // Without a mapping entry, the raw integer is shown with no unit.
        val map = UserLogMappingTable.get(code) ?: return value.toString()
        
        // 如果有选择值映射且命中，直接返回映射描述
        if (map.selections.isNotEmpty() && value.toString() in map.selections) {
            return map.selections[value.toString()] ?: value.toString()
        }

        // A precision that is not positive (including NaN) or is exactly 1.0 means no scaling: the
        // raw value is shown, followed by the unit after a space.
        if (!(map.precision > 0.0) || map.precision == 1.0) {
            return if (map.dataType == UserLogDataType.INT16 || map.dataType == UserLogDataType.INT32) {
                // INT16/INT32 类型默认展示
                if (map.unit.isNotEmpty()) "$value ${map.unit}" else value.toString()
            } else {
                if (map.unit.isNotEmpty()) "$value ${map.unit}" else value.toString()
            }
        }

        // 使用精度格式化
        val computed = value * map.precision
        // The number of decimal places follows the precision: value 2305 with precision 0.1 gives
        // "230.5". Any other precision, such as 0.5, gives two decimals, so value 3 shows "1.50".
        // Matching uses exact double equality against these literals.
        val fmt = when (map.precision) {
            0.0001, 0.001, 0.01, 0.1 -> {
                // 根据精度决定小数位数
                when {
                    map.precision == 0.1 -> "%.1f"
                    map.precision == 0.01 -> "%.2f"
                    map.precision == 0.001 -> "%.3f"
                    map.precision == 0.0001 -> "%.4f"
                    else -> "%.2f"
                }
            }
            else -> "%.2f"
        }
        // Locale.ENGLISH keeps the decimal separator a period whatever the device locale is.
        val formatted = String.format(Locale.ENGLISH, fmt, computed)
        return if (map.unit.isNotEmpty()) "$formatted ${map.unit}" else formatted
    }

    fun eventUserDesc(): String =
        UserLogMappingTable.eventUserDesc(eventUserId)

    fun eventResDesc(): String =
        UserLogMappingTable.eventResDesc(eventRes)

    fun eventSrcDesc(): String =
        UserLogMappingTable.eventSrcDesc(eventSrc)

    fun eventTypeDesc(): String =
        UserLogMappingTable.eventTypeDesc(eventType)

    fun eventClassDesc(): String =
        UserLogMappingTable.eventClassDesc(eventClass)
}
