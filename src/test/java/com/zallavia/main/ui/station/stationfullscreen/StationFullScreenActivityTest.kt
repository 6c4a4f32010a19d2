package com.zallavia.main.ui.station.stationfullscreen

import android.content.Intent
import com.zallavia.main.ui.station.StationCloudTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** B7: the landscape charts of a station, here its day power curve. */
@RunWith(RobolectricTestRunner::class)
class StationFullScreenActivityTest : StationCloudTest() {
    @Test
    fun drawsTheDayPowerCurve() {
        val a = Robolectric.buildActivity(StationFullScreenActivity::class.java,
            Intent().putExtra("stationId", 1L).putExtra("stationType", 1)).setup().get()
        // the pages are made once the station's curve types come back from the cloud
        val day = { a.supportFragmentManager.fragments.filterIsInstance<StationFullDetailFragment>().firstOrNull() }
        waitFor { (day()?.lineChart?.data?.entryCount ?: 0) > 0 }
        assertEquals(24, day()!!.lineChart!!.data.dataSets[0].entryCount)
    }
}
