package com.zallavia.local.ui

import android.os.Looper
import com.zallavia.local.ui.collectorconfig.EngineeringConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Collector engineering config from its screen: one device-list page per device type the collector reports.
 */
@RunWith(RobolectricTestRunner::class)
class EngineeringConfigActivityTest : DeviceStandIn() {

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
