package com.zallavia.local.ui

import com.hjq.demo.R
import com.zallavia.local.ui.collectorconfig.AddDeviceContentActivity
import com.zallavia.local.ui.collectorconfig.EngineeringConfigActivity
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Collector engineering config from its screen: one device-list page per device type the collector reports, and
 * the add entry's device form.
 */
@RunWith(RobolectricTestRunner::class)
class EngineeringConfigActivityTest : DeviceStandIn() {

    /** L26: the add entry opens a type's device form; its enable switch, shown first, turns the rows below on or off. */
    @Test
    fun onePagePerDeviceTypeAndTheAddFormOpens() {
        val activity = screen(EngineeringConfigActivity::class.java)
        waitFor { activity.mFragmentList.size >= 3 }
        assertEquals(3, activity.mDeviceTypeList.size)
        assertEquals(3, activity.mFragmentList.size)
        activity.ivAddDevice.performClick()
        CloudTest.pickMenu(activity.mMenuTitleList[0])
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val form = screen(AddDeviceContentActivity::class.java, shadowOf(activity).nextStartedActivity)
        val rows = form.fragment.llBase!!
        waitFor { rows.childCount > 1 }
        assertTrue(shownWord(form.window.decorView, form.getString(R.string.启用状态))!!.height > 0)
        val enabled = rows.getChildAt(1).isEnabled
        form.fragment.sbEnable!!.performClick()
        assertEquals(!enabled, rows.getChildAt(1).isEnabled)
    }
}
