/*
 * Checks the agent's monitoring screens by building them with Robolectric and reading both their
 * adapters and their rendered views, because some checks concern layout, such as heights and
 * visible rectangles, as well as data. Lists and counters fill asynchronously, so each test waits
 * on the list size and the counter text together before asserting. Server state is shaped through
 * server, which marks an inverter offline, and by signing in as another account. In the collector
 * test, screens built after the distributor signs in read as that account.
 */
package com.zallavia.main.ui.homeagent

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.main.CloudTest
import com.zallavia.main.tapWord
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.homeagent.alarmlist.AlarmListActivity
import com.zallavia.main.ui.homeagent.collectmanager.CollectManagerActivity
import com.zallavia.main.ui.homeagent.collectmanager.detail.CollectDetailActivity
import com.zallavia.main.ui.homeagent.invertermanager.InverterManagerActivity
import com.zallavia.main.ui.homeagent.main.HomeAgentFragment
import com.zallavia.stub.cloud.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The agent's alarm, inverter and collector screens, against the cloud stand-in. */
class MonitorTest : AgentCloudTest() {

    @Test
    fun alarmListShowsAlarmsAndLevelCounts() {
        val a = Robolectric.buildActivity(AlarmListActivity::class.java).setup().get()
        // The list and the level counters are separate views, so the wait covers both. Here there
        // are two alarms, with one at the prompt level and one at the secondary level.
        waitFor { a.adapter.data.size == 2 && a.findViewById<TextView>(R.id.tvAlarmPrompt).text.toString() == "1" }
        // The alarms appear in the order the server returns them, E101 first.
        assertEquals(listOf("E101", "B205"), a.adapter.data.map { it.eventCode })
        assertEquals("1", a.findViewById<TextView>(R.id.tvAlarmSecondary).text.toString())
        // the level filter opens from the title bar's word; the secondary level leaves E101
        tapWord(a.window.decorView, a.getString(R.string.filter))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.告警_次要))
        waitFor { a.adapter.data.size == 1 }
        assertEquals(listOf("E101"), a.adapter.data.map { it.eventCode })
    }

    @Test
    fun inverterManagerListsInvertersAndOpensTheDetail() {
        // Marking INV0000000001 offline before the screen opens gives counts of 2 online and 1
        // offline among the 3 inverters.
        server.setDeviceOffline("INV0000000001", true)
        val a = Robolectric.buildActivity(InverterManagerActivity::class.java).setup().get()
        // the three inverters (not the battery or the meter), one of them offline
        val counts = { listOf(a.tvInverterOnline?.text.toString(), a.tvInverterOffline?.text.toString()) }
        waitFor { a.inverterAdapter.data.size == 3 && counts() == listOf("2", "1") }
        assertEquals(listOf("2", "1"), counts())
        // the counts sit above the list, seen
        assertTrue(a.tvInverterAbnormal!!.height > 0)
        // The first laid-out row reads "offline", and tapping position 0 then opens the device
        // whose id is "1".
        assertEquals("offline", a.rvInverterList!!.getChildAt(0).findViewById<TextView>(R.id.tvState).text.toString())
        a.inverterAdapter.getOnItemClickListener()!!.onItemClick(a.inverterAdapter, View(a), 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DeviceDetailActivity::class.java.name, next.component?.className)
        assertEquals("1", next.getStringExtra("deviceId"))
    }

    @Test
    @Config(qualifiers = "h720dp")
    fun collectorManagerListsCollectorsWithOnlineCounts() {
        val a = Robolectric.buildActivity(CollectManagerActivity::class.java).setup().get()
        waitFor { a.inverterAdapter.data.size == 3 && a.findViewById<TextView>(R.id.tvCollectorOnline).text.toString() == "3" }
        assertEquals(3, a.inverterAdapter.data.size)
        assertEquals("3", a.findViewById<TextView>(R.id.tvCollectorOnline).text.toString())
        // at a phone's height a collector's SN shows whole in the list below the counts, and the search narrows the list
        val sn = a.rvInverterList!!.getChildAt(0).findViewById<TextView>(R.id.tvName)
        val seen = Rect()
        // getGlobalVisibleRect returns false when the view is off screen. A visible height equal
        // to the full height means the SN text is not clipped.
        assertTrue(sn.getGlobalVisibleRect(seen) && seen.height() == sn.height && sn.height > 0)
        a.etSearch!!.setText("LG0000000002")
        waitFor { a.inverterAdapter.data.size == 1 }
        assertEquals("LG0000000002", a.inverterAdapter.data[0].sn)
        // the counts follow the search; an agent of another company tree neither lists nor counts these collectors
        val total = { m: Activity -> m.findViewById<TextView?>(R.id.tvCollectorCount)?.text.toString().substringAfter(":  ") }
        waitFor { total(a) == "1" }
        assertEquals("1", total(a))
        CloudTest.signIn(Store.DISTRIBUTOR, Store.DISTRIBUTOR_PASSWORD)
        val other = Robolectric.buildActivity(CollectManagerActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(HomeAgentActivity::class.java,
            Intent().putExtra("fragmentClass", HomeAgentFragment::class.java)).setup().get()
        // Both totals must be digits before the check, so neither screen still shows "null" or
        // unfilled text.
        waitFor { other.mCurrentVM.collectInfos.value != null && listOf(other, home).all { total(it).matches(Regex("\\d+")) } }
        // The adapter size is an Int while the totals are Strings, so the expected list mixes 0
        // and "0".
        assertEquals(listOf(0, "0", "0"), listOf(other.inverterAdapter.data.size, total(other), total(home)))
    }

    @Test
    fun collectorDetailUnbindsTheCollectorFromItsStation() {
        val list = Robolectric.buildActivity(CollectManagerActivity::class.java).setup().get()
        waitFor { list.inverterAdapter.data.isNotEmpty() }
        list.inverterAdapter.getOnItemClickListener()!!.onItemClick(list.inverterAdapter, View(list), 0)
        val a = Robolectric.buildActivity(CollectDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The first collector in the list is LG0000000001.
        waitFor { a.tvSn?.text.toString() == "LG0000000001" }
        // Its status, activation and firmware read online, activated and V1.0.1.
        assertEquals(listOf(a.getString(R.string.筛选_在线), a.getString(R.string.采集器详情_激活), "V1.0.1"),
            listOf(a.tvOffline, a.tvActive, a.tvSoftwareVersion).map { it?.text.toString() })
        assertEquals(View.VISIBLE, a.tvUnbind?.visibility)
        a.tvUnbind!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        // After unbinding, the button turns INVISIBLE, and the wait requires both the result and
        // that change.
        waitFor { a.mCurrentVM.unBindingResult.value != null && a.tvUnbind?.visibility == View.INVISIBLE }
        assertTrue(a.mCurrentVM.unBindingResult.value!!)
        assertEquals(View.INVISIBLE, a.tvUnbind?.visibility)
    }
}
