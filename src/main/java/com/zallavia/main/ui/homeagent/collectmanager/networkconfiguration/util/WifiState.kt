/*
 * Wraps one broadcast receiver that turns system WiFi broadcasts into WifiStateListener calls.
 * registerReceiver and unregisterReceiver are meant to be called as a pair with the same context.
 * Because no handler is given, the listener is called on the main thread.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiStateListener

/** Tells the listener when WiFi is switched off or on, and the name of the network joined. */
class WifiState(private val listener: WifiStateListener) {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // A missing state extra reads as UNKNOWN, which matches no branch and is ignored.
                WifiManager.WIFI_STATE_CHANGED_ACTION -> when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_DISABLING -> listener.onWifiDisabling()
                    WifiManager.WIFI_STATE_DISABLED -> listener.onWifiDisabled()
                    WifiManager.WIFI_STATE_ENABLING -> listener.onWifiEnabling()
                    WifiManager.WIFI_STATE_ENABLED -> listener.onWifiEnabled()
                }
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    // A name is reported only for connected states. The quotes Android puts around
                    // SSIDs are stripped, so "\"Home\"" becomes "Home", and a missing WifiInfo
                    // gives null.
                    if (info?.isConnected == true) {
                        val wifi = intent.getParcelableExtra<WifiInfo>(WifiManager.EXTRA_WIFI_INFO)
                        listener.onWifiSSID(wifi?.ssid?.removeSurrounding("\""))
                    }
                }
            }
        }
    }

    fun registerReceiver(context: Context) {
        val filter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        context.registerReceiver(receiver, filter)
    }

    fun unregisterReceiver(context: Context) {
        // Android throws if this receiver is not registered, so this call must follow
        // registerReceiver.
        context.unregisterReceiver(receiver)
    }
}
