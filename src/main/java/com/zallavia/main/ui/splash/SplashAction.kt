package com.zallavia.main.ui.splash

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What the splash VM tells its screen: the event name and its data.
 */
class SplashAction(val event: String, val msg: Any? = null) : BaseActionModel() {
    val action: String get() = event
}
