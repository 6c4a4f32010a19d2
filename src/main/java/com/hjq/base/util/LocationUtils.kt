/*
 * Checks whether a location provider is switched on, and opens the system settings screens for
 * location, WiFi and Bluetooth. Each screen is started for a result under the caller's request
 * code.
 */
package com.hjq.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

/**
 * Location switch check and the system settings pages for location, WiFi and Bluetooth.
 */
object LocationUtils {

    fun isGpsEnabled(context: Context): Boolean {
        // With no location service the answer is false. Otherwise either the GPS provider or the
        // network provider being on counts as enabled.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openGpsSettings(activity: Activity?, requestCode: Int) =
        open(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS, requestCode)

    fun openWifiSettings(activity: Activity?, requestCode: Int) =
        open(activity, Settings.ACTION_WIFI_SETTINGS, requestCode)

    fun openBluetoothSettings(activity: Activity?, requestCode: Int) =
        open(activity, Settings.ACTION_BLUETOOTH_SETTINGS, requestCode)

    private fun open(activity: Activity?, action: String, requestCode: Int) {
        // A null activity makes the call a no-op. The result comes back to that activity's
        // onActivityResult with the given requestCode.
        activity?.startActivityForResult(Intent(action), requestCode)
    }
}
