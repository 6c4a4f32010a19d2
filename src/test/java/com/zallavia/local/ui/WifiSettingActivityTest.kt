package com.zallavia.local.ui

import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.local.ui.changewifi.WifiSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Collector WiFi uplink from its screen: the router the collector is joined to is shown on opening.
 */
@RunWith(RobolectricTestRunner::class)
class WifiSettingActivityTest : DeviceStandIn() {

    @Test
    fun screenShowsTheCollectorsRouter() {
        val name = screen(WifiSettingActivity::class.java).findViewById<TextView>(R.id.tvWifiName)
        waitFor { name.text.toString() == "HomeWiFi" }
        assertEquals("HomeWiFi", name.text.toString())
    }
}
