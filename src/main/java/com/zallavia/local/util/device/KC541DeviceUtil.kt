/*
 * Persists the KC541 remember-password flag, account, password and cookie in the default MMKV
 * store, so the values outlive the process and every caller sees the same ones.
 */
package com.zallavia.local.util.device

import android.text.TextUtils
import com.tencent.mmkv.MMKV

object KC541DeviceUtil {

    val KEY_REMEMBER_PASSWORD = "key_remember_password"
    val KEY_REMEMBER_PASSWORD_ACCOUNT = "key_remember_password_account"
    val KEY_REMEMBER_PASSWORD_PASSWORD = "key_remember_password_password"

    //存cookie
    val KEY_COOKIE = "key_cookie"

    /**
     * 是否记住密码
     */
    fun isRememberPassword(): Boolean {
        // Only the presence of the flag key counts; its stored value is never read.
        // removeRememberPassword clears the flag together with both credentials.
        return MMKV.defaultMMKV().containsKey(KEY_REMEMBER_PASSWORD)
    }

    fun removeRememberPassword() {
        MMKV.defaultMMKV().remove(KEY_REMEMBER_PASSWORD)
        MMKV.defaultMMKV().remove(KEY_REMEMBER_PASSWORD_ACCOUNT)
        MMKV.defaultMMKV().remove(KEY_REMEMBER_PASSWORD_PASSWORD)
    }

    /**
     * Writes the flag first, then the account and the password.
     */
    fun saveRememberPassword(account: String, password: String, ) {
        MMKV.defaultMMKV().encode(KEY_REMEMBER_PASSWORD, true)
        MMKV.defaultMMKV().encode(KEY_REMEMBER_PASSWORD_ACCOUNT, account)
        MMKV.defaultMMKV().encode(KEY_REMEMBER_PASSWORD_PASSWORD, password)
    }


    fun getAccount(): String {
        // Returns "" when nothing has been saved.
        return MMKV.defaultMMKV().decodeString(KEY_REMEMBER_PASSWORD_ACCOUNT, "")!!
    }

    fun getPassword(): String {
        return MMKV.defaultMMKV().decodeString(KEY_REMEMBER_PASSWORD_PASSWORD, "")!!
    }

    /**
     * 设置cookie
     */
    fun setCookie(cookie: String?) {
        // A null or empty cookie deletes the key, after which getCookie returns "".
        if (TextUtils.isEmpty(cookie)) {
            MMKV.defaultMMKV().remove(KEY_COOKIE)
        } else {
            MMKV.defaultMMKV().encode(KEY_COOKIE, cookie)
        }

    }

    /**
     * 获取cookie
     */
    fun getCookie(): String {
        return MMKV.defaultMMKV().decodeString(KEY_COOKIE, "")!!
    }

}
