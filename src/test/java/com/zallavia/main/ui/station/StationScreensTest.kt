package com.zallavia.main.ui.station

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** B5 the station list, its search and filter, B4 a storage station's detail (its card's copy, close and more) and B3 the micro-grid station, each opened from the list. */
@RunWith(RobolectricTestRunner::class)
class StationScreensTest : StationCloudTest() {
    private fun list() = Robolectric.buildActivity(StationListActivity::class.java).setup().get()
        .also { a -> waitFor { a.stationAdapter.data.size == 3 } }

    private fun open(a: StationListActivity): Intent {
        a.stationAdapter.getOnItemClickListener()!!.onItemClick(a.stationAdapter, View(a), 0)
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun listsAndSearchesStations() {
        val a = list()
        assertEquals(3, a.stationAdapter.data.size)
        // the day's energy to two decimals
        waitFor { shownWord(a.window.decorView, "57.5 kWh") != null }
        assertEquals(R.id.tv_item_station_product, shownWord(a.window.decorView, "57.5 kWh")?.id)
        a.etSearch!!.performClick()
        val search = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("keyword", "Lakeside"))
        waitFor { a.stationAdapter.data.size == 1 }
        assertEquals("Lakeside Storage", a.stationAdapter.data[0].stationName)
        val detail = open(a)
        assertEquals(StationDetailActivity::class.java.name, detail.component?.className)
        assertEquals(2, detail.getIntExtra("stationType", 0))
        // its card's copy, close and more, tapped by their words
        val d = Robolectric.buildActivity(StationDetailActivity::class.java, detail).setup().get()
        val card = d.window.decorView
        waitFor { shownWord(card, "Example Road 2") != null }
        tapWord(card, d.getString(R.string.station_copy))
        val type = d.findViewById<TextView>(R.id.tv_station_detail_type).text
        val clip = (d.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("${d.getString(R.string.电站)} : Lakeside Storage\n$type\nExample Road 2", clip.getItemAt(0).text.toString())
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == d.getString(R.string.复制成功) }
        val control = d.findViewById<View>(R.id.cl_station_detail_control)
        tapWord(card, d.getString(R.string.station_detail_close))
        assertFalse(control.isShown)
        tapWord(card, d.getString(R.string.station_detail_more))
        assertTrue(control.isShown)
        assertEquals(null, shownWord(card, d.getString(R.string.station_detail_more)))
    }

    @Test
    fun filtersByCapacityAndOpensTheMicroGridStation() {
        val a = list()
        a.ivFilter.performClick()
        waitFor { a.filterDialog.adapter.data.size == 4 }
        assertEquals(listOf(-1, 701, 702, 703), a.filterDialog.adapter.data.map { it.typeCode })
        a.filterDialog.findViewById<View>(R.id.tv_station_filter_v2).performClick()
        waitFor { a.stationAdapter.data.size == 1 }
        assertEquals("Farm Micro-grid", a.stationAdapter.data[0].stationName)
        val next = open(a)
        assertEquals(MicroGridStationActivity::class.java.name, next.component?.className)
        val micro = Robolectric.buildActivity(MicroGridStationActivity::class.java, next).setup().get()
        waitFor { micro.tvStationName?.text?.isNotEmpty() == true }
        assertEquals("Farm Micro-grid", micro.tvStationName?.text.toString())
    }
}
