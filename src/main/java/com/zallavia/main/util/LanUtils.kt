package com.zallavia.main.util

import android.content.Context
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.zallavia.main.ui.language.LanguageBean
import java.util.Locale

/**
 * The app's languages. The saved "language_key" is 0 (or unset) to follow the system, else the id
 * 1..11 of one of the languages below; the same ids select the translation columns.
 */
object LanUtils {

    private const val KEY = "language_key"

    private val locales = arrayOf(
        Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale("pl"), Locale("vi"), Locale("pt", "BR"), Locale.FRENCH,
        Locale.GERMAN, Locale.ITALIAN, Locale("es"), Locale("ru"), Locale("tr")
    )

    private val names = arrayOf(
        "中文", "English", "Polski", "Tiếng Việt", "Português", "Français", "Deutsch", "Italiano", "Español", "Русский", "Türkçe"
    )

    fun isChina(): Boolean = com.hjq.base.util.LanUtils.isChina()

    /** The id of the language in use; following the system gives the system language's id, English if it has none. */
    fun getLanguageKeyId(): Int {
        val saved = SPUtils.getInstance().getInt(KEY, -1)
        if (saved in 1..locales.size) return saved
        val language = LanguageUtils.getSystemLanguage().language
        val index = locales.indexOfFirst { it.language == language }
        return if (index < 0) 2 else index + 1
    }

    fun setLanguageById(id: Int) {
        SPUtils.getInstance().put(KEY, id)
        if (id in 1..locales.size) LanguageUtils.applyLanguage(locales[id - 1]) else LanguageUtils.applySystemLanguage()
    }

    /** The language part of the app's web pages: "zh-CN", "pt-BR" or the plain language code. */
    @JvmStatic
    fun updateLanguageLocal(language: String?): String = when (language) {
        null, "" -> "en"
        "zh" -> "zh-CN"
        "pt" -> "pt-BR"
        else -> language
    }

    fun getLanguageList(context: Context): ArrayList<LanguageBean> {
        val list = arrayListOf(LanguageBean(0, context.getString(R.string.语言_跟随系统), false))
        names.forEachIndexed { i, name -> list.add(LanguageBean(i + 1, name, false)) }
        return list
    }
}
