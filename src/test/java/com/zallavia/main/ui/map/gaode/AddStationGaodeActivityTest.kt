/*
 * Drives AddStationGaodeActivity against StationCloudTest's server. Fields are set by calling the
 * screen's own listener classes with typed values, with no dialogs shown. A create (type 1) must
 * finish with RESULT_OK and a new stationId. An edit of station 1 must finish with code 123, and a
 * second edit screen then deletes the station and returns isDelete.
 */
package com.zallavia.main.ui.map.gaode

import android.app.Activity
import android.content.Intent
import com.zallavia.main.ui.station.StationCloudTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A station created on the map, edited and deleted. */
@RunWith(RobolectricTestRunner::class)
class AddStationGaodeActivityTest : StationCloudTest() {
    private fun open(intent: Intent) = Robolectric.buildActivity(AddStationGaodeActivity::class.java, intent).setup().get()

    @Test
    fun createsAStationFromTypedInput() {
        val a = open(Intent().putExtra("type", 1))
        // The type menu listener is built from the loaded station types, so they must arrive
        // first.
        waitFor { a.viewModel.stationType.value != null }
        StationNameInputListener(a).onConfirm(null, "Roof A")
        InstalledCapacityListener(a).onConfirm(null, "12.5")
        AddressInputListener(a).onConfirm(null, "1 Example Road")
        // Index 0 with the label PV is passed as the chosen type.
        StationTypeMenuListener(a, a.viewModel.stationType.value!!).onSelected(null, 0, "PV")
        a.findViewById<android.view.View>(com.hjq.demo.R.id.tvSubmit).performClick()
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertNotNull(shadowOf(a).resultIntent.getStringExtra("stationId"))
    }

    @Test
    fun editsThenDeletesAStation() {
        val edit = Intent().putExtra("isEdit", true).putExtra("stationId", 1L)
        val a = open(edit)
        // The edit screen loads the station before renaming, so its name must be shown first.
        waitFor { a.tvStationName?.text?.isNotEmpty() == true }
        StationNameInputListener(a).onConfirm(null, "Renamed")
        a.findViewById<android.view.View>(com.hjq.demo.R.id.tvSubmit).performClick()
        waitFor { a.isFinishing }
        assertEquals(123, shadowOf(a).resultCode)
        val b = open(edit)
        // deleteStation takes the id as text, here "1".
        b.viewModel.deleteStation(b, b, "1")
        waitFor { b.isFinishing }
        assertEquals(true, shadowOf(b).resultIntent.getBooleanExtra("isDelete", false))
    }
}
