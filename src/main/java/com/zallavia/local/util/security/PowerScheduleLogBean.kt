/*
 * Holds one decoded power schedule log record and turns its numbers into display text. Code and
 * value go through the mapping that PowerScheduleLogMappingTable.get finds for the code, and the
 * five event fields go through that table's fixed lookups.
 */
package com.zallavia.local.util.security

import java.util.Locale

data class PowerScheduleLogBean(
    val code: Int,
    val value: Int,
    val eventRes: Int,
    val eventSrc: Int,
    val eventUserId: Int,
    val eventType: Int,
    val eventClass: Int,
    val time: String
) {

    fun codeDesc(): String {
        val mapping = PowerScheduleLogMappingTable.get(code)
        return mapping?.desc ?: "Code($code)"
    }

    fun valueDesc(): String {
        val mapping = PowerScheduleLogMappingTable.get(code) ?: return value.toString()

        // Selections are keyed by the value's decimal text, so value 3 matches key "3"; a label
        // found there wins over scaling.
        if (mapping.selections.isNotEmpty() && mapping.selections.containsKey(value.toString())) {
            return mapping.selections[value.toString()] ?: value.toString()
        }

        // Only a positive precision other than 1.0 scales the value: precision 0.1 and value 235
        // give "23.5", and precisions not listed below get two decimals.
        return if (mapping.precision > 0 && mapping.precision != 1.0) {
            val realValue = value * mapping.precision
            val format = when (mapping.precision) {
                0.1 -> "%.1f"
                0.01 -> "%.2f"
                0.001 -> "%.3f"
                0.0001 -> "%.4f"
                else -> "%.2f"
            }
            // Locale.ENGLISH keeps the decimal separator a dot.
            val formatted = String.Companion.format(Locale.ENGLISH, format, realValue)
            if (mapping.unit.isNotEmpty()) "$formatted ${mapping.unit}" else formatted
        } else {
            if (mapping.unit.isNotEmpty()) "$value ${mapping.unit}" else value.toString()
        }
    }

    fun eventResDesc(): String = PowerScheduleLogMappingTable.eventResDesc(eventRes)
    fun eventSrcDesc(): String = PowerScheduleLogMappingTable.eventSrcDesc(eventSrc)
    fun eventUserDesc(): String = PowerScheduleLogMappingTable.eventUserDesc(eventUserId)
    fun eventTypeDesc(): String = PowerScheduleLogMappingTable.eventTypeDesc(eventType)
    fun eventClassDesc(): String = PowerScheduleLogMappingTable.eventClassDesc(eventClass)
}
