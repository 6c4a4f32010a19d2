/*
 * Names the register value types a user-log mapping can carry, with UNKNOWN as the fallback.
 */
package com.zallavia.local.util.security

enum class UserLogDataType {
    UINT16,
    INT16,
    UINT32,
    INT32,
    UNKNOWN;

    companion object {
        /**
         * Trims and ignores case, so " int16 " gives INT16, and any other text gives UNKNOWN.
         */
        fun fromName(name: String): UserLogDataType {
            return when (name.trim().uppercase()) {
                "UINT16" -> UINT16
                "INT16" -> INT16
                "UINT32" -> UINT32
                "INT32" -> INT32
                else -> UNKNOWN
            }
        }
    }
}
