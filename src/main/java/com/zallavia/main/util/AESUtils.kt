/*
 * Joins a map's entries in ascending key order, so {b=2, a=1} becomes "a=1,b=2", and returns
 * AESUtil.verCodeEncrypte of that text. Null values appear as "null", and an empty map gives an
 * empty string.
 */
package com.zallavia.main.util

object AESUtils {

    fun encryptSign(map: HashMap<String, Any?>): String {
        val keys: ArrayList<String> = ArrayList()
        for (key in map.keys) {
            keys.add(key)
        }
        keys.sortWith { o1, o2 -> o1?.compareTo(o2!!) ?: 0 }
        var sign = ""
        for (key in keys) {
            val value = map[key]
            if (value is String) {
            }
            sign += "$key=$value,"
        }
        if (sign.isNotEmpty()) {
            sign = sign.substring(0, sign.length - 1)
        }
        return AESUtil.verCodeEncrypte(sign)
    }
}
