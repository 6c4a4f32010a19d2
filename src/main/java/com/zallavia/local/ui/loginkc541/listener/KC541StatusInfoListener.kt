/*
 * Callbacks for a KC541 status request, bracketed by start and finish, reporting the language or a
 * failure.
 */
package com.zallavia.local.ui.loginkc541.listener

import com.zallavia.main.ui.language.LanguageBean

/**
 * KC541 状态（语言）请求的进度与结果
 */
interface KC541StatusInfoListener {
    fun start()

    fun finish()

    fun failTip(tip: String)

    fun getLanguage(language: LanguageBean)

    fun deviceFail(tip: String)
}
