package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.action

import com.hjq.demo.app.vm.base.BaseActionModel

/** A WiFi screen event: its name and an optional text. */
open class WifiStateAction(val action: String, val msg: String? = null) : BaseActionModel() {
    object WifiDisabled : WifiStateAction("ACTION_WIFI_CLOSE")
    object WifiEnabled : WifiStateAction("ACTION_WIFI_OPEN")
}
