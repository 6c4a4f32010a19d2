package com.zallavia.local.util.security

/**
 * 功率调度日志点配置数据映射关系
 */
data class PowerScheduleLogMapping(
    val code: Int,
    val desc: String,
    val dataType: UserLogDataType,
    val unit: String,
    val precision: Double,
    val selections: Map<String, String>
)
