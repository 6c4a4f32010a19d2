/*
 * Integer codes for the KC541 system language, numbered from 0.
 */
package com.zallavia.local.ui.loginkc541.bean

/**
 * KC541 系统语言
 */
object KC541LanguageStatus {
    const val LANGUAGE_ZH = 0
    const val LANGUAGE_EN = 1
    const val LANGUAGE_PL = 2
}
