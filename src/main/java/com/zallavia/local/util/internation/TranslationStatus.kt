/*
 * Integer result codes for a translation update: success, nothing to update, database exception.
 */
package com.zallavia.local.util.internation

object TranslationStatus {
    const val UPDATE_SUCCESS = 0
    const val UPDATE_NO_NEED = 1
    const val UPDATE_FAIL_DB_EXCEPTION = 2
}
