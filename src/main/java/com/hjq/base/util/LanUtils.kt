/*
 * Decides whether the app's language counts as Chinese, preferring the language applied through
 * LanguageUtils and falling back to the device's default locale.
 */
package com.hjq.base.util

import android.text.TextUtils
import com.blankj.utilcode.util.LanguageUtils
import java.util.Locale

object LanUtils {


    const val Chinese = "zh_CN"

    const val Chinese_zh = "zh"

    fun isChina(): Boolean {
        val appliedLanguage = LanguageUtils.getAppliedLanguage()

        // No language was applied in the app, so the system default locale decides.
        if (appliedLanguage == null) {
            val language = Locale.getDefault().language
            return language.endsWith(Chinese_zh) || language.endsWith("cn")
        }

        val language = LanguageUtils.getAppliedLanguage().language
        return !TextUtils.isEmpty(language) && (language == Chinese || language == Chinese_zh)

    }
}
