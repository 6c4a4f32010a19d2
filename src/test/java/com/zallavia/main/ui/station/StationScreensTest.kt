package com.zallavia.main.ui.station

import android.app.Activity
import android.content.Intent
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** B5 the station list and its search, B3 the micro-grid station. */
@RunWith(RobolectricTestRunner::class)
class StationScreensTest : StationCloudTest() {
    @Test
    fun listsAndSearchesStations() {
        val a = Robolectric.buildActivity(StationListActivity::class.java).setup().get()
        waitFor { a.stationAdapter.data.size == 3 }
        assertEquals(3, a.stationAdapter.data.size)
        a.etSearch!!.performClick()
        val search = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("keyword", "Lakeside"))
        waitFor { a.stationAdapter.data.size == 1 }
        assertEquals("Lakeside Storage", a.stationAdapter.data[0].stationName)
    }

    @Test
    fun showsTheMicroGridStation() {
        val a = Robolectric.buildActivity(MicroGridStationActivity::class.java,
            Intent().putExtra("stationId", 3L).putExtra("stationType", 6)).setup().get()
        waitFor { a.tvStationName?.text?.isNotEmpty() == true }
        assertEquals("Farm Micro-grid", a.tvStationName?.text.toString())
    }
}
