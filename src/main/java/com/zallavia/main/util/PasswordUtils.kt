/*
 * Derives a six-digit privilege password by hashing a per-process random secret with "type:sn"
 * under SHA-256. It also checks account and WiFi passwords, returning a hint string when a rule
 * fails or null when the password is valid.
 */
package com.zallavia.main.util

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.main.common.CommonConfig
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * 密码规则与由设备串号派生的权限密码
 */
object PasswordUtils {

    /**
     * 派生密钥不在本程序中：每个进程随机生成，外部无从得知，所以厂家权限与写入设备的权限密码
     * 不能被输入或伪造（闸门保持有效）。同一进程内对同一 (type, sn) 结果稳定。
     */
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }

    fun createPassword(type: Int, sn: String?): Int {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(secret)
        digest.update("$type:${sn ?: ""}".toByteArray())
        val h = digest.digest()
        // Masking the first byte with 0x7F keeps v non-negative, so v % 900000 lies in 0..899999
        // and the result in 100000..999999.
        val v = (h[0].toInt() and 0x7F shl 24) or (h[1].toInt() and 0xFF shl 16) or (h[2].toInt() and 0xFF shl 8) or (h[3].toInt() and 0xFF)
        return v % 900000 + 100000
    }

    /** 账户密码规则（与注册、找回密码相同）：8-20 位，字母与数字都有；不合规返回该规则的提示，合规返回 null */
    fun isPassowrd(password: CharSequence?): String? {
        // A null password counts as empty, so it fails the length rule.
        val p = password?.toString() ?: ""
        return when {
            p.length !in CommonConfig.PASSWORD_LENGTH_MIN..CommonConfig.PASSWORD_LENGTH_MAX || !p.any { it.isLetter() } || !p.any { it.isDigit() } -> StringUtils.getString(R.string.账户_密码规则)
            else -> null
        }
    }

    /** WiFi 热点密码：8-63 个可见 ASCII 字符；不合规返回提示，合规返回 null */
    fun isPassowrdKC541WIFI(password: String?): String? {
        val p = password ?: ""
        return when {
            p.length !in 8..63 -> StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "8-63")
            // The range from space to tilde is printable ASCII, so any other character, including
            // any non-ASCII one, fails.
            !p.all { it in ' '..'~' } -> StringUtils.getString(R.string.密码字符规则)
            else -> null
        }
    }
}
