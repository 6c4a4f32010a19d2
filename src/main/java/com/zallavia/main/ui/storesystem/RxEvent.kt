package com.zallavia.main.ui.storesystem

/**
 * Events sent on [RxBus].
 */
enum class RxEvent {
    /** Settings were written: the screens showing device points read them again. */
    RELOAD_LOCAL_POINT
}
