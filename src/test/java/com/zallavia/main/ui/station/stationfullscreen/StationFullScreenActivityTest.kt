package com.zallavia.main.ui.station.stationfullscreen

import android.content.Intent
import android.view.View
import com.hjq.demo.R
import com.zallavia.main.ui.station.StationCloudTest
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The landscape charts of a station and of a micro-grid station: their day power curves and the micro-grid station's day picker. */
@RunWith(RobolectricTestRunner::class)
class StationFullScreenActivityTest : StationCloudTest() {
    /** The ranges the pages save (StationTimeUtil) live for the process; none is left for the next test. */
    @After
    fun forgetRanges() = StationTimeUtil.removeTimeData()

    @Test
    fun drawsTheDayPowerCurve() {
        val a = Robolectric.buildActivity(StationFullScreenActivity::class.java,
            Intent().putExtra("stationId", 1L).putExtra("stationType", 1)).setup().get()
        // the pages are made once the station's curve types come back from the cloud
        val day = { a.supportFragmentManager.fragments.filterIsInstance<StationFullDetailFragment>().firstOrNull() }
        waitFor { (day()?.lineChart?.data?.entryCount ?: 0) > 0 }
        assertEquals(24, day()!!.lineChart!!.data.dataSets[0].entryCount)
        // a micro-grid station's day curve (listPowerData) has its hours too
        val m = Robolectric.buildActivity(StationFullScreenForMicroActivity::class.java,
            Intent().putExtra("stationId", 3L).putExtra("stationType", 7)).setup().get()
        val micro = { m.supportFragmentManager.fragments.filterIsInstance<StationFullDetailForMicroFragment>().firstOrNull { it.mDateType == 0 } }
        waitFor { (micro()?.lineChart?.data?.entryCount ?: 0) > 0 }
        assertEquals(24, micro()!!.lineChart!!.data.dataSets[0].entryCount)
    }

    @Test
    fun aMicroGridDayPickedIsTheDayShown() {
        val m = Robolectric.buildActivity(StationFullScreenForMicroActivity::class.java,
            Intent().putExtra("stationId", 3L).putExtra("stationType", 7)).setup().get()
        val day = { m.supportFragmentManager.fragments.filterIsInstance<StationFullDetailForMicroFragment>().firstOrNull { it.mDateType == 0 } }
        waitFor { day()?.tvDate?.text?.isNotEmpty() == true }
        // the picker opens at the day shown, and confirming it keeps that day
        val shown = day()!!.tvDate!!.text.toString()
        day()!!.tvDate!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals(shown, day()!!.tvDate!!.text.toString())
    }
}
