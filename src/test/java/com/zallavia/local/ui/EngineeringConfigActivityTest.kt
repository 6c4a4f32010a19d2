package com.zallavia.local.ui

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.zallavia.local.ui.collectorconfig.EngineeringConfigActivity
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
 * Collector engineering config from its screen: one device-list page per device type the collector reports.
 */
@RunWith(RobolectricTestRunner::class)
class EngineeringConfigActivityTest {

    private lateinit var device: DeviceServer

    @Before
    fun setUp() {
        device = DeviceServer.start(0)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
    }

    @After
    fun tearDown() = device.stop()

    @Test
    fun onePagePerDeviceType() {
        val activity = Robolectric.buildActivity(EngineeringConfigActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 8_000
        while (activity.mFragmentList.size < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(20)
        }
        assertEquals(3, activity.mDeviceTypeList.size)
        assertEquals(3, activity.mFragmentList.size)
    }
}
