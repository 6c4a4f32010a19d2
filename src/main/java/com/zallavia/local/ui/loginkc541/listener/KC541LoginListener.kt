/*
 * Callbacks for one KC541 login run: start and finish bracket it, and the others report its
 * outcome or a required action.
 */
package com.zallavia.local.ui.loginkc541.listener

import com.zallavia.main.ui.language.LanguageBean

/**
 * KC541 登录任务的进度与结果
 */
interface KC541LoginListener {
    fun start()

    fun finish()

    fun loginFail(tip: String)

    fun loginSuccess(tip: String)

    fun resetPassword(authId: Int?)

    fun noSameLanguage(languageBean: LanguageBean)
}
