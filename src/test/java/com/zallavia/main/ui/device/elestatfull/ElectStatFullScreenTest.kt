/*
 * A Robolectric test that opens device 1's energy-statistics full screen with dateType 0 and
 * checks that its first page draws a line chart. It waits for the screen's five fragments and then
 * for chart data, and asserts the first data set's point count and that a data set carries the
 * expected label.
 */
package com.zallavia.main.ui.device.elestatfull

import android.content.Intent
import com.zallavia.main.ui.station.StationCloudTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A device's energy statistics full screen, opened on its day page. */
@RunWith(RobolectricTestRunner::class)
class ElectStatFullScreenTest : StationCloudTest() {
    @Test
    fun dayPageDrawsTheDevicesEnergyCurve() {
        val a = Robolectric.buildActivity(ElectStatFullScreenActivity::class.java,
            Intent().putExtra("deviceId", 1L).putExtra("dateType", 0)).setup().get()
        waitFor { a.mFragments.size == 5 }
        val day = a.mFragments[0] as ElectStatFullFragment
        // The fallback to 0 keeps the wait false while the chart or its data is still null.
        waitFor { (day.lineChart?.data?.entryCount ?: 0) > 0 }
        assertEquals(24, day.lineChart!!.data.dataSets[0].entryCount) // the day's hours
        assertTrue(day.lineChart!!.data.dataSets.any { it.label == "PV power" }) // named as listPowerType names it
    }
}
