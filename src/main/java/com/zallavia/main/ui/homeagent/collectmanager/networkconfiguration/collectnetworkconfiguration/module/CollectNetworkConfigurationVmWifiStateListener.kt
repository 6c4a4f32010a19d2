/*
 * Bridges WiFi radio changes to the configuration VM. Only the final off and on states are
 * forwarded, as WifiDisabled and WifiEnabled on vm.action. The disabling and enabling states and
 * the joined-network name are dropped.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.module

import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.action.WifiStateAction
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiStateListener

/** WiFi switched off or on during configuration: the screen checks its WiFi again. */
class CollectNetworkConfigurationVmWifiStateListener(private val vm: CollectNetworkConfigurationVM) : WifiStateListener {
    override fun onWifiDisabling() {}
    override fun onWifiDisabled() = vm.action.setValue(WifiStateAction.WifiDisabled)
    override fun onWifiEnabling() {}
    override fun onWifiEnabled() = vm.action.setValue(WifiStateAction.WifiEnabled)
    override fun onWifiSSID(ssid: String?) {}
}
