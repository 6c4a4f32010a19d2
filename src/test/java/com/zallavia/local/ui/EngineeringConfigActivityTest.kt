package com.zallavia.local.ui

import com.zallavia.local.ui.collectorconfig.EngineeringConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Collector engineering config from its screen: one device-list page per device type the collector reports.
 */
@RunWith(RobolectricTestRunner::class)
class EngineeringConfigActivityTest : DeviceStandIn() {

    @Test
    fun onePagePerDeviceType() {
        val activity = screen(EngineeringConfigActivity::class.java)
        waitFor { activity.mFragmentList.size >= 3 }
        assertEquals(3, activity.mDeviceTypeList.size)
        assertEquals(3, activity.mFragmentList.size)
    }
}
