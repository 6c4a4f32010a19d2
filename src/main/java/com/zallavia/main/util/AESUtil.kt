package com.zallavia.main.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB, PKCS5 padding, Base64 text) for what the app sends encrypted: account passwords,
 * request signs and the default WiFi password derived from a device's SN.
 */
object AESUtil {

    /** Key the cloud server shares with the app for passwords and signs. */
    private const val KEY = "YOUR_AES_KEY_16B"

    /** Key the devices use to derive their default WiFi password. */
    private const val WIFI_KEY = "YOUR_WIFI_KEY_16"

    fun aesEncoder(text: String): String = encrypt(text, KEY)

    fun verCodeEncrypte(sign: String): String = encrypt(sign, KEY)

    fun aesEncoderWifi(password: String): String = encrypt(password, WIFI_KEY)

    private fun encrypt(text: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
