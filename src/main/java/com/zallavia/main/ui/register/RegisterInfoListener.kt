package com.zallavia.main.ui.register

/**
 * Hands a device SN (PN number) read by the register screen's scanner to the form.
 */
interface RegisterInfoListener {
    fun getPnNumber(pnNumberResult: String)
}
