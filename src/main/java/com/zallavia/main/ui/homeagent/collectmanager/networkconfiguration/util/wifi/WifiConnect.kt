/*
 * Joins a network and reports the outcome once through WifiConnectListener. On Android 10 and
 * later it requests the network from ConnectivityManager with a WifiNetworkSpecifier. On older
 * versions it adds a WifiConfiguration and waits for a connected broadcast naming the same SSID.
 * The timeout, the system's answer and the broadcast all end in finish, whose done flag lets only
 * the first result through. The receiver, callback and process binding stay in place after the
 * result until unregisterReceiver is called.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiConnectListener

/**
 * Joins one WPA network (a collector's hotspot or the home WiFi) and reports the outcome once:
 * success when the phone is on that network, failure after 30 s or when the system refuses.
 */
class WifiConnect {
    private var listener: WifiConnectListener? = null
    private var ssid: String? = null
    /**
     * Set by the first finish and reset by each startConnectNetwork, so the object can be reused.
     */
    private var done = false
    /**
     * The timeout and the network callback's results are posted to this main-looper handler, so
     * finish and the listener run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun setWifiConnectListener(listener: WifiConnectListener) {
        this.listener = listener
    }

    fun startConnectNetwork(wifiManager: WifiManager, context: Context, ssid: String, password: String) {
        this.ssid = ssid
        done = false
        listener?.connecting()
        // Reports failure after 30 000 ms unless finish has already removed this callback.
        handler.postDelayed({ finish(false, "timeout") }, 30_000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build()).build()
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Binds the app's traffic to the joined network so later requests reach it;
                    // unregisterReceiver undoes this.
                    cm.bindProcessToNetwork(network)
                    handler.post { finish(true, null) }
                }

                override fun onUnavailable() {
                    handler.post { finish(false, "unavailable") }
                }
            }
            cm.requestNetwork(request, callback!!)
            return
        }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                // Joining any other network is ignored; the SSID is compared without its
                // surrounding quotes.
                if (info?.isConnected == true && wifiManager.connectionInfo?.ssid?.removeSurrounding("\"") == ssid) finish(true, null)
            }
        }
        // The receiver is registered before the network is enabled, so an early connect broadcast
        // is not missed.
        context.registerReceiver(receiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        @Suppress("DEPRECATION")
        val config = WifiConfiguration().apply {
            // The legacy config expects the SSID and the key wrapped in double quotes.
            SSID = "\"$ssid\""
            preSharedKey = "\"$password\""
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        }
        @Suppress("DEPRECATION")
        val id = wifiManager.addNetwork(config)
        @Suppress("DEPRECATION")
        if (id == -1 || !wifiManager.enableNetwork(id, true)) finish(false, "addNetwork failed")
    }

    private fun finish(success: Boolean, error: String?) {
        // Only the first outcome counts, so a success arriving after the timeout is dropped.
        // Removing the handler's callbacks cancels the pending timeout.
        if (done) return
        done = true
        handler.removeCallbacksAndMessages(null)
        if (success) listener?.connectSuccess() else listener?.connectFailed(error)
    }

    fun unregisterReceiver(context: Context) {
        handler.removeCallbacksAndMessages(null)
        // runCatching covers a receiver that is already unregistered.
        receiver?.let { runCatching { context.unregisterReceiver(it) } }
        receiver = null
        callback?.let {
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Process traffic goes back to the default network.
            cm.bindProcessToNetwork(null)
            runCatching { cm.unregisterNetworkCallback(it) }
        }
        callback = null
    }
}
