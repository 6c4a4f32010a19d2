/*
 * Room entity for the translation table: one row per code, with a nullable text column per
 * language that stays null when no translation exists.
 */
package com.zallavia.local.util.internation

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 国际化词条：code 为词条（中文原文），其余为各语言译文
 */
@Entity(tableName = "translation")
class TranslationBean {
    @PrimaryKey
    @field:NonNull
    var code: String = ""
    var de: String? = null
    var en: String? = null
    var es: String? = null
    var fr: String? = null
    var it: String? = null
    var pl: String? = null
    var pt_BR: String? = null
    var ru: String? = null
    var vi: String? = null
    var tr: String? = null
    var zh_CN: String? = null
}
