package com.zallavia.main.ui.language

/**
 * A language the app offers: its id (see LanUtils), its name in that language and whether it is chosen.
 */
class LanguageBean(val languageId: Int, val languageName: String?, var check: Boolean)
