/*
 * Holds a security-state query outcome, defaulting to disabled, NOT_SUPPORTED and version 0.0.
 */
package com.zallavia.local.util.security

data class SecurityCheckResult(
    val enabled: Boolean = false,
    val state: SecurityState = SecurityState.NOT_SUPPORTED,
    val versionMajor: Int = 0,
    val versionMinor: Int = 0
)
