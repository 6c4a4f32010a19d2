/*
 * Holds one user-log code's label, value type, unit, scale factor and option labels.
 */
package com.zallavia.local.util.security

data class UserLogMapping(
    val code: Int,
    val desc: String,
    val dataType: UserLogDataType,
    val unit: String,
    val precision: Double,
    val selections: Map<String, String>
)
