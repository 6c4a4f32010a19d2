package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener

/** Progress of joining one WiFi network. */
interface WifiConnectListener {
    fun connecting()
    fun connectSuccess()
    fun connectFailed(errorTip: String?)
    fun cancelConnect()
}
