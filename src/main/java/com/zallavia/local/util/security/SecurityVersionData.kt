/*
 * Holds one parsed version reply: either the version text or the two switch values, with the
 * unused side left empty or 0.
 */
package com.zallavia.local.util.security

data class SecurityVersionData(
    val rawVersion: String,
    val switchWifi: Int,
    val switchPc: Int
)
