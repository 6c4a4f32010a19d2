/*
 * Checks StationListActivity and the screens it opens, against StationCloudTest's server. list()
 * opens the list and waits for its three stations. open() clicks row 0 and returns the intent
 * started. The first test covers the energy text, a search narrowed to one station by the keyword
 * the search screen returns, and that storage station's detail card, with its copy, more and
 * close, and its two help notices. The second opens the filter dialog, checks its types, filters
 * down to the micro-grid station and opens it. The third creates a micro-grid station with no
 * device and reads its status note.
 */
package com.zallavia.main.ui.station

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.ImageListNoteAdapter
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.shownColor
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.ui.map.gaode.bean.SubmitStationBean
import com.zallavia.main.ui.map.gaode.module.GaodeVm
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The station list, its search and filter (its type list opening at 全部 picked), a storage station's detail (its card opening closed, its copy with the labels, more, close and its two notices) and the micro-grid station, each opened from the list. */
@RunWith(RobolectricTestRunner::class)
class StationScreensTest : StationCloudTest() {
    /**
     * Waiting here means every test starts with all three stations loaded.
     */
    private fun list() = Robolectric.buildActivity(StationListActivity::class.java).setup().get()
        .also { a -> waitFor { a.stationAdapter.data.size == 3 } }

    private fun open(a: StationListActivity): Intent {
        // After a search or a filter, row 0 is the only station left, so this opens that one.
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
        // The search screen is started for a result; the keyword handed back filters the list.
        val search = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("keyword", "Lakeside"))
        waitFor { a.stationAdapter.data.size == 1 }
        assertEquals("Lakeside Storage", a.stationAdapter.data[0].stationName)
        val detail = open(a)
        assertEquals(StationDetailActivity::class.java.name, detail.component?.className)
        // The detail screen receives stationType 2 for this station, and it is built from the same
        // intent.
        assertEquals(2, detail.getIntExtra("stationType", 0))
        // its card's copy (with its labels), more and close, and its two notices, tapped by their words
        val d = Robolectric.buildActivity(StationDetailActivity::class.java, detail).setup().get()
        val card = d.window.decorView
        val address = "${d.getString(R.string.电站详情_地址)}: Example Road 2"
        waitFor { shownWord(card, address) != null }
        tapWord(card, d.getString(R.string.station_copy))
        val clip = (d.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied text joins three lines: the station label with " : " and the name, the type
        // label with ": Storage", and the address line above.
        assertEquals("${d.getString(R.string.电站)} : Lakeside Storage\n${d.getString(R.string.电站详情_电站类型)}: Storage\n$address", clip.getItemAt(0).text.toString())
        // A toast confirms the copy.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == d.getString(R.string.复制成功) }
        val control = d.findViewById<View>(R.id.cl_station_detail_control)
        // The control section starts hidden, so the card opens closed.
        assertFalse(control.isShown)
        tapWord(card, d.getString(R.string.station_detail_more))
        assertTrue(control.isShown)
        // While the card is open, the more word is no longer shown.
        assertEquals(null, shownWord(card, d.getString(R.string.station_detail_more)))
        tapWord(card, d.getString(R.string.station_detail_close))
        assertFalse(control.isShown)
        // Each help word opens an image-list notice whose first note is the matching explanation;
        // dismissing it lets the next lookup find the new notice.
        for ((word, note) in listOf(R.string.question to R.string.二氧化碳_名词解释, R.string.topology_help to R.string.光伏_名词解释)) {
            tapWord(card, d.getString(word))
            val notice = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.rv_image_list) != null } }
            waitFor { notice() != null }
            assertEquals(d.getString(note), (notice()!!.findViewById<RecyclerView>(R.id.rv_image_list).adapter as ImageListNoteAdapter).data[0].note)
            notice()!!.dismiss()
        }
    }

    @Test
    fun filtersByCapacityAndOpensTheMicroGridStation() {
        val a = list()
        a.ivFilter.performClick()
        // The type list holds four entries, with the codes -1, 701, 702 and 703 in that order.
        waitFor { a.filterDialog.adapter.data.size == 4 }
        assertEquals(listOf(-1, 701, 702, 703), a.filterDialog.adapter.data.map { it.typeCode })
        // the type list opens with 全部 picked
        val types = a.filterDialog.findViewById<View>(R.id.rv_station_filter_list)!!
        a.filterDialog.findViewById<View>(R.id.et_station_filter_model)!!.performClick()
        waitFor { shownWord(types, "PV") != null }
        // The picked entry is drawn in another colour, so 全部 differing from PV shows that 全部
        // starts picked.
        assertNotEquals(shownColor(shownWord(types, "PV")), shownColor(shownWord(types, a.getString(R.string.公共_全部))))
        // This filter option leaves one station, Farm Micro-grid.
        a.filterDialog.findViewById<View>(R.id.tv_station_filter_v2).performClick()
        waitFor { a.stationAdapter.data.size == 1 }
        assertEquals("Farm Micro-grid", a.stationAdapter.data[0].stationName)
        val next = open(a)
        assertEquals(MicroGridStationActivity::class.java.name, next.component?.className)
        val micro = Robolectric.buildActivity(MicroGridStationActivity::class.java, next).setup().get()
        waitFor { micro.tvStationName?.text?.isNotEmpty() == true }
        assertEquals("Farm Micro-grid", micro.tvStationName?.text.toString())
    }

    /** A new micro-grid station, with no device yet, says so in its status note. */
    @Test
    fun microGridStationWithNoDeviceSaysSo() {
        val vm = GaodeVm()
        vm.agentCreateStation(ApplicationLifecycle.getInstance(), RuntimeEnvironment.getApplication(), SubmitStationBean().apply {
            stationName = "Barn Micro-grid"; capacity = "5"; stationType = "703"; latitude = 30.0; longitude = 120.0
        })
        // The new id arrives as text in stationId and is converted to Long for the screen.
        waitFor { vm.stationId.value != null }
        val micro = Robolectric.buildActivity(MicroGridStationActivity::class.java,
            Intent().putExtra("stationId", vm.stationId.value!!.toLong())).setup().get()
        waitFor { micro.tvStationName?.text?.toString() == "Barn Micro-grid" }
        // A station with no device shows the empty-state description as its status.
        assertEquals(micro.getString(R.string.电站状态_空置状态描述), micro.tvStationStatus?.text?.toString())
    }
}
