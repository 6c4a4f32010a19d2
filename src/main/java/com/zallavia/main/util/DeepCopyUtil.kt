package com.zallavia.main.util

import com.google.gson.Gson

/**
 * Deep copy of a bean through a JSON round trip; null when it cannot be copied.
 */
object DeepCopyUtil {

    inline fun <reified T> deepCopy(obj: T): T? = try {
        Gson().run { fromJson(toJson(obj), T::class.java) }
    } catch (e: Exception) {
        null
    }
}
