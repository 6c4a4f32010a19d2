package com.zallavia.main.util

/**
 * Base64 decoding of text the device sends.
 */
object Base64 {

    fun decode(text: String?): ByteArray = android.util.Base64.decode(text ?: "", android.util.Base64.DEFAULT)
}
