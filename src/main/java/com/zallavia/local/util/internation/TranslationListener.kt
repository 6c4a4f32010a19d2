/*
 * Progress and outcome callbacks for one translation update.
 */
package com.zallavia.local.util.internation

interface TranslationListener {
    fun updating()
    fun updateSuccess()
    fun noNeedUpdate()
    fun updateFail()
}
