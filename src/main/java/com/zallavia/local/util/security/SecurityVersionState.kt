/*
 * Holds the last security version check, shared process-wide through volatile fields that only
 * this object writes. updateFromParseResult records a full check and marks it checked.
 * updateSwitches changes only the switches and the result. reset returns everything to the
 * unchecked starting state.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.role.RoleUtil

object SecurityVersionState {


    @Volatile
    var checked: Boolean = false
        private set


    @Volatile
    var result: SecurityCheckResult? = null
        private set


    @Volatile
    var switchWifi: Int = 0
        private set


    @Volatile
    var switchPc: Int = 0
        private set


    @Volatile
    var rawVersion: String = ""
        private set


    fun updateFromParseResult(data: SecurityVersionData, checkResult: SecurityCheckResult) {
        checked = true
        rawVersion = data.rawVersion
        switchWifi = data.switchWifi
        switchPc = data.switchPc
        result = checkResult
    }


    /**
     * Leaves checked and rawVersion as they are, so if this runs before any full check,
     * canShowSecuritySwitch still returns false.
     */
    fun updateSwitches(wifi: Int, pc: Int, newResult: SecurityCheckResult) {
        switchWifi = wifi
        switchPc = pc
        result = newResult
    }


    /**
     * Returns true only for a manufacturer role with a completed check whose result state is
     * SWITCH_OFF. Any other state, or a missing result, hides the switch.
     */
    fun canShowSecuritySwitch(): Boolean {

        if (!RoleUtil.isManufacturer()) return false

        if (!checked) return false

        val currentResult = result ?: return false

        return when (currentResult.state) {
            SecurityState.SWITCH_OFF -> true
            SecurityState.ENABLED -> false
            SecurityState.NOT_SUPPORTED -> false
            SecurityState.APP_VERSION_LOWER -> false
        }
    }


    fun reset() {
        checked = false
        result = null
        rawVersion = ""
        switchWifi = 0
        switchPc = 0
    }
}
