package com.zallavia.main.ui.station

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.map.gaode.module.GaodeVm
import com.zallavia.main.ui.station.view.topology.TopoMPSView
import com.zallavia.main.ui.station.view.topology.TopoPSView
import com.zallavia.main.ui.station.view.topology.TopoPVView
import com.zallavia.simple.home.SimpleHomeBean
import com.zallavia.simple.home.SimpleHomeVm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A station's detail and status, its day, week and year charts, the year's energy below the total's and the month's the month card's, a collector added by its scanned SN and the jump to its network set-up. */
@RunWith(RobolectricTestRunner::class)
class StationDetailActivityTest : StationCloudTest() {
    private fun open() = Robolectric.buildActivity(StationDetailActivity::class.java,
        Intent().putExtra("stationId", 1L).putExtra("stationType", 1)).setup().get()

    @Test
    fun showsTheStationItsTopologyAndDayCurve() {
        val a = open()
        val name = a.findViewById<TextView>(R.id.tv_station_detail_name)
        waitFor { name.text.isNotEmpty() }
        assertEquals("Hillside PV", name.text.toString())
        assertTrue(a.topoView is TopoPVView)
        // the diagram resized while the PV power flows keeps its dot moving
        val topo = a.topoView as TopoPVView
        topo.startLeftLineMove(false)
        topo.layout(0, 0, topo.width + 1, topo.height)
        assertTrue(topo.isRunningLeftLine())
        val day = a.mFragments[0] as StationMoreDetailFragment
        waitFor { runCatching { day.lineChart.data.entryCount }.getOrDefault(0) > 0 }
        assertEquals(24, day.lineChart.data.dataSets[0].entryCount)
        assertEquals(a.getString(R.string.电站状态_正常状态描述), a.findViewById<TextView>(R.id.tv_station_detail_statue).text.toString())
        // the week's and the year's bars: one a day, one a month
        for ((page, bars) in listOf(1 to 7, 3 to 12)) {
            a.switchFragment(page)
            val f = a.mFragments[page] as StationMoreDetailFragment
            waitFor { runCatching { f.barChart.data.dataSets[0].entryCount }.getOrDefault(0) > 0 }
            assertEquals(bars, f.barChart.data.dataSets[0].entryCount)
        }
        // the energy of the year tab is below the total tab's; the month tab's is the month card's of the station alone
        val energy = listOf(3, 4, 2).map { page ->
            a.switchFragment(page)
            val f = a.mFragments[page] as StationMoreDetailFragment
            val gen = { f.infoAdapter.data.firstOrNull { it.title == a.getString(R.string.电站详情_发电量) }?.value }
            waitFor { gen() != null }
            gen()!!.toDouble()
        }
        assertTrue("${energy[0]} of ${energy[1]}", energy[0] < energy[1])
        val vm = GaodeVm()
        vm.deleteStation(ApplicationLifecycle.getInstance(), a, "2,3")
        waitFor { vm.deleteResult.value == true }
        val home = SimpleHomeVm()
        val seen = CloudTest.record(home.action)
        home.getSimpleHomeStat(ApplicationLifecycle.getInstance(), a)
        val card = CloudTest.next(seen) { it.action == "ACTION_SIMPLE_HOME_DATA" }?.msg as SimpleHomeBean?
        assertEquals(energy[2], card!!.monthElec!!.toDouble(), 0.001)
    }

    @Test
    fun addsAScannedWifiCollectorThenOpensItsNetworkSetUp() {
        val a = open()
        waitFor { a.mFragments.isNotEmpty() }
        StationResultCallback(a).onActivityResult(10011, Intent().putExtra("result", "L4A30000000099"))
        val asked = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_ui_confirm) != null } }
        waitFor { asked() != null }
        asked()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(NetworkConfigurationSelectDevcieActivity::class.java.name, next.component?.className)
        assertEquals(arrayListOf("L4A30000000099"), next.getStringArrayListExtra("device"))
    }

    /** A storage station's topology is drawn with its live PV, grid, battery and load power. */
    @Test
    fun storageStationTopologyShowsItsPower() {
        val a = Robolectric.buildActivity(StationDetailActivity::class.java,
            Intent().putExtra("stationId", 2L).putExtra("stationType", 2)).setup().get()
        waitFor { (a.topoView as? TopoMPSView)?.PVText != "0.000" }
        val topo = a.topoView as TopoMPSView
        assertTrue(topo.startDraw)
        assertEquals(listOf(6.0, 1.2, 0.6, 4.2), listOf(topo.PVText, topo.GridValue, topo.BatteryValue, topo.LoadValue).map { it.toDouble() })
    }

    /** A storage topology taken off its screen and put back, as in pagers or lists, moves its PV dot again and comes off again. */
    @Test
    fun storageTopologyPutBackMovesAgain() {
        val a = open()
        val root = a.findViewById<ViewGroup>(android.R.id.content)
        val topo = TopoPSView(a, null)
        root.addView(topo)
        root.removeView(topo)
        root.addView(topo)
        shadowOf(Looper.getMainLooper()).idle()
        topo.startLeftTopLineMove(true)
        shadowOf(topo).clearWasInvalidated()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(shadowOf(topo).wasInvalidated())
        root.removeView(topo)
    }
}
