package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener

/** The phone's WiFi radio turning off/on, and the network it joined. */
interface WifiStateListener {
    fun onWifiDisabling()
    fun onWifiDisabled()
    fun onWifiEnabling()
    fun onWifiEnabled()
    fun onWifiSSID(ssid: String?)
}
