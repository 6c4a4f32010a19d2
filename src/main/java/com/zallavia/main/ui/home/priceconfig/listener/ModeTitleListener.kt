package com.zallavia.main.ui.home.priceconfig.listener

/**
 * Told the title of the price mode the fragment shows (for mode it calls getModeTitle).
 */
interface ModeTitleListener {
    fun onModeTitle(title: String?)

    fun getModeTitle(mode: Int, title: String?) {
        onModeTitle(title)
    }
}
