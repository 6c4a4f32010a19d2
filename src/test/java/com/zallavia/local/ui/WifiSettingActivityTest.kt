package com.zallavia.local.ui

import android.os.Looper
import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.local.ui.changewifi.WifiSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Collector WiFi uplink from its screen: the router the collector is joined to is shown on opening.
 */
@RunWith(RobolectricTestRunner::class)
class WifiSettingActivityTest : DeviceStandIn() {

    @Test
    fun screenShowsTheCollectorsRouter() {
        val activity = Robolectric.buildActivity(WifiSettingActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.tvWifiName)
        val end = System.currentTimeMillis() + 8_000
        while (name.text.toString() != "HomeWiFi" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(20)
        }
        assertEquals("HomeWiFi", name.text.toString())
    }
}
