package com.zallavia.local.ui

import android.os.Looper
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.zallavia.local.ui.changewifi.WifiSettingActivity
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.stub.device.DeviceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Collector WiFi uplink from its screen: the router the collector is joined to is shown on opening.
 */
@RunWith(RobolectricTestRunner::class)
class WifiSettingActivityTest {

    private lateinit var device: DeviceServer

    @Before
    fun setUp() {
        device = DeviceServer.start(0)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
    }

    @After
    fun tearDown() = device.stop()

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
