/*
 * Drives the device list's inverter, collector and other-device tabs and the device detail under
 * Robolectric, waiting with CloudTest.waitUntil for each cloud answer to reach the screen. The
 * helpers chain together: list builds the list activity for a station, page switches its pager tab
 * by clicking the indicator title and returns that tab's fragment, clickInRow and pick act on
 * rows, and confirm presses the latest dialog. fromList goes from the list to the detail by
 * replaying the intent the list started, while detail builds the detail straight from id and type
 * extras. Writes are checked by reloading data from the server, not by trusting local state.
 */
package com.zallavia.main.ui.device

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.demo.R
import com.zallavia.main.CloudTest
import com.zallavia.main.tapWord
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.device.detail.GeneratorActivity
import com.zallavia.main.ui.device.detail.TYPE_CODE_SOC_SERVER
import com.zallavia.main.ui.device.detail.TYPE_WORK_MODE_SERVER
import com.zallavia.main.ui.device.inverter.InverterListFragment
import com.zallavia.main.ui.device.inverter.node.InverterItemNode
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import com.zallavia.main.ui.device.logger.LoggerListFragment
import com.zallavia.main.ui.device.logger.node.LoggerRootNode
import com.zallavia.main.ui.device.other.OtherListFragment
import com.zallavia.main.ui.device.workmode.AntiReverseActivity
import com.zallavia.main.ui.device.workmode.BatteryProtectActivity
import com.zallavia.stub.cloud.Store
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The cloud device jobs and the detail's entries, each from its screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest : DeviceCloudTest() {

    /**
     * Builds the list and runs it through Robolectric's full setup, always passing a stationId
     * extra that is 0 unless a station is given.
     */
    private fun list(stationId: Long = 0) =
        Robolectric.buildActivity(DeviceListActivity::class.java, Intent().putExtra("stationId", stationId)).setup().get()

    /**
     * T is reified so that the fragment filters below can check the runtime class.
     */
    private inline fun <reified T : Fragment> DeviceListActivity.page(index: Int): T {
        // Waits for the pager's first fragment before clicking the indicator title, so the tab
        // click runs on a populated pager.
        CloudTest.waitUntil { supportFragmentManager.fragments.isNotEmpty() }
        (mIndicator.navigator as CommonNavigator).getPagerTitleView(index).let { (it as View).performClick() }
        // Fragments from earlier tabs stay in the manager, so this waits for one of type T, and
        // first() returns the earliest T added.
        CloudTest.waitUntil { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /** Lays the list out and clicks the view of this id in its row at position. */
    private fun clickInRow(rv: RecyclerView, position: Int, id: Int) {
        // Runs the pending main-looper posts, such as adapter updates, before the list is
        // measured.
        shadowOf(Looper.getMainLooper()).idle()
        rv.measure(0, 0)
        // A RecyclerView outside a real window has no size, so a 1000 by 4000 layout binds the
        // rows up to the wanted position; if that row is still unbound, !! fails the test.
        rv.layout(0, 0, 1000, 4000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    /**
     * Calls the adapter's item-click listener directly with a throwaway View, so no layout is
     * needed; position is an index into the adapter's data, and a missing listener fails on !!.
     */
    private fun pick(adapter: BaseQuickAdapter<*, *>, position: Int) =
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(RuntimeEnvironment.getApplication()), position)

    /**
     * Works only for dialogs whose layout holds tv_ui_confirm.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()

    /** The owner's device list of this station, the device of this name picked: the detail it opens. */
    private fun fromList(stationId: Long, name: String): DeviceDetailActivity {
        val a = list(stationId)
        val rows = a.page<InverterListFragment>(0).deviceAdapter
        // The rows fill after the cloud answer, so indexOfFirst below runs only once the named
        // root is present.
        CloudTest.waitUntil { rows.data.any { (it as? InverterRootNode)?.deviceName == name } }
        pick(rows, rows.data.indexOfFirst { (it as? InverterRootNode)?.deviceName == name })
        // Robolectric only records the detail the list starts, so the recorded intent is replayed
        // into a new detail, which is then awaited until its device data has loaded.
        return Robolectric.buildActivity(DeviceDetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
            .also { d -> CloudTest.waitUntil { d.mCurrentData != null } }
    }

    /**
     * Unlike fromList, this passes id and type as string extras, not whatever the list would put.
     */
    private fun detail(id: String, type: String) = Robolectric.buildActivity(DeviceDetailActivity::class.java,
        Intent().putExtra("deviceId", id).putExtra("deviceType", type)).setup().get()
        .also { a -> CloudTest.waitUntil { a.mCurrentData != null } }

    @Test
    fun searchesFiltersByModelAndFollows() {
        // The agent sees three inverters when no station is chosen.
        CloudTest.signIn(Store.AGENT, Store.AGENT_PASSWORD)
        val a = list()
        val f = a.page<InverterListFragment>(0)
        CloudTest.waitUntil { f.deviceAdapter.data.size == 3 }
        // status filters: 1 offline, 4 online (the normal one and the abnormal storage inverter); a second tap clears
        server.setDeviceOffline("INV0000000001", true)
        // Re-reads the adapter on each call, so the waits below see the current data.
        val codes = { f.deviceAdapter.data.filterIsInstance<InverterRootNode>().map { it.statueCode } }
        for ((icon, shown) in listOf(f.ivOffline to listOf(1), f.ivOnline to listOf(3, 2), f.ivOnline to listOf(1, 3, 2))) {
            icon.performClick()
            CloudTest.waitUntil { codes() == shown }
            assertEquals(shown, codes())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
        }
        f.etSearch.performClick()
        // The search screen is never run; the test hands back RESULT_OK with keyword "inverter",
        // which keeps two of the three rows.
        val search = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("keyword", "inverter"))
        CloudTest.waitUntil { f.deviceAdapter.data.size == 2 }
        f.ivFilter.performClick()
        CloudTest.waitUntil { f.filterDialog.adapter.data.size == 4 }
        // The model dialog lists four models once loaded, and picking GT-12K narrows the list to
        // one root.
        pick(f.filterDialog.adapter, f.filterDialog.adapter.data.indexOfFirst { it.typeName == "GT-12K" })
        CloudTest.waitUntil { f.deviceAdapter.data.size == 1 }
        // Expanding root 0 puts its item node at position 1, the row that holds the follow view.
        f.deviceAdapter.expand(0)
        clickInRow(f.rvList, 1, R.id.tv_inverter_item_follow)
        confirm()
        CloudTest.waitUntil { f.mCurrentVM.action.value?.action == "ACTION_COLLECT_DEVICE" }
        // The node shown now is kept, so the wait below can tell by identity that refreshData
        // replaced the data.
        val shown = f.deviceAdapter.data[0]
        f.refreshData()
        CloudTest.waitUntil { f.deviceAdapter.data[0] !== shown }
        val root = f.deviceAdapter.data[0] as InverterRootNode
        assertEquals("Grid-tied inverter 1", root.deviceName)
        // A followed value of 1 after a fresh load shows that the server stored the follow.
        assertEquals(1, (root.childNode!![0] as InverterItemNode).followed)
    }

    @Test
    fun addsAndUnbindsACollectorAndShowsItsDevices() {
        // Grants camera and storage before the add is tapped, so the screen's permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = list(1)
        val f = a.page<LoggerListFragment>(1)
        CloudTest.waitUntil { f.loggerAdapter.data.size == 1 }
        f.tvAdd.performClick()
        val scan = shadowOf(a).nextStartedActivityForResult
        // Hands back the scanner's result with result code 10011 and a new collector serial, which
        // grows the list from one collector to two.
        shadowOf(a).receiveResult(scan.intent, 10011, Intent().putExtra("result", "LG0000000077"))
        CloudTest.waitUntil { f.loggerAdapter.data.size == 2 }
        // 离线 lists the added collector alone (not yet online); a second tap lists both again
        val sns = { f.loggerAdapter.data.map { (it as LoggerRootNode).sn } }
        f.ivOffline.performClick()
        CloudTest.waitUntil { sns() == listOf("LG0000000077") }
        assertEquals(listOf("LG0000000077"), sns())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
        f.ivOffline.performClick()
        CloudTest.waitUntil { f.loggerAdapter.data.size == 2 }
        f.loggerAdapter.expand(0)
        // With root 0 expanded, position 1 is its child row, which holds the devices view, and the
        // relevance dialog then lists the inverter bound to that collector.
        clickInRow(f.rvList, 1, R.id.tv_logger_item_devices)
        CloudTest.waitUntil { f.relevanceDialog.isShowing }
        assertEquals("INV0000000001", (f.relevanceDialog.adapter!!.data[0] as InverterRootNode).deviceName)
        f.relevanceDialog.dismiss()
        // Root 0 stays expanded, so the second root sits at 2 and its child row, holding the
        // unbind view, at 3.
        f.loggerAdapter.expand(2)
        clickInRow(f.rvList, 3, R.id.tv_logger_item_unbind)
        confirm()
        CloudTest.waitUntil { f.loggerAdapter.data.size == 1 }
        assertEquals(1, f.loggerAdapter.data.size)
    }

    @Test
    fun listsOtherDevicesInTheirTabAndFiltersByType() {
        // Tab 2 lists two other devices when no station is chosen.
        val f = list().page<OtherListFragment>(2)
        CloudTest.waitUntil { f.adapter.data.size == 2 }
        f.ivFilter.performClick()
        // The type list is read from the filter dialog's RecyclerView; three types load, and
        // picking the one at index 2 leaves only MTR0000000003.
        val types = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_device_filter_type).adapter
            as BaseQuickAdapter<*, *>
        CloudTest.waitUntil { types.data.size == 3 }
        pick(types, 2)
        CloudTest.waitUntil { f.adapter.data.size == 1 }
        assertEquals("MTR0000000003", f.adapter.data[0].sn)
        // a station's filter offers the types of its own other devices: the micro-grid has only its meter
        val g = list(3).page<OtherListFragment>(2)
        CloudTest.waitUntil { g.adapter.data.size == 1 }
        g.ivFilter.performClick()
        val own = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_device_filter_type).adapter
            as BaseQuickAdapter<*, *>
        CloudTest.waitUntil { own.data.size == 2 }
        assertEquals(2, own.data.size)
    }

    @Test
    fun detailShowsPowerStateBatteryAndCopiesTheSn() {
        // Station 2's list holds the hybrid storage inverter, so its detail is reached through the
        // list.
        val a = fromList(2, "Hybrid storage inverter 2")
        assertEquals("6.0", a.tvPower!!.text.toString())
        // a storage inverter's battery, self-use and energy statistics entries
        assertTrue(a.mAdapter.data.map { it.typeName }.containsAll(listOf(a.getString(R.string.逆变器详情_电池信息),
            a.getString(R.string.工作模式_自发自用), a.getString(R.string.电量统计))))
        // the abnormal storage inverter, its pending upgrade, and its anti-reverse, battery protection and generator entries
        assertEquals(3, a.mCurrentData?.deviceState)
        assertEquals(View.VISIBLE, a.tvNeedUpdate?.visibility)
        // Each entry code is paired with the screen its tap must start; the code's position is
        // looked up in the adapter rather than assumed.
        for ((code, screen) in listOf(2 to AntiReverseActivity::class.java, 3 to BatteryProtectActivity::class.java,
                4 to GeneratorActivity::class.java)) {
            val at = a.mAdapter.data.indexOfFirst { it.typeCode == code }
            a.rvControlList!!.scrollToPosition(at + 1) // as a user scrolls the entries under the header
            tapWord(a.window.decorView, a.mAdapter.data[at].typeName!!)
            // nextStartedActivity consumes the recorded start, so each pass checks only the screen
            // started by its own tap.
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component?.className)
        }
        assertEquals("INV0000000002", a.tvDeviceSn.text.toString())
        assertEquals("Self-use", a.mAdapter.data.first { it.typeCode == TYPE_WORK_MODE_SERVER }.value)
        assertEquals("76", a.mAdapter.data.first { it.typeCode == TYPE_CODE_SOC_SERVER }.value)
        // Scrolls back to the top so the serial in the header is on screen; tapping it opens a
        // dialog whose copy word puts the serial on the clipboard.
        a.rvControlList!!.scrollToPosition(0)
        tapWord(a.window.decorView, "INV0000000002")
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.copy))
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("INV0000000002"))
    }

    @Test
    fun renamesTheDeviceAndSetsItsRatedPower() {
        val a = fromList(1, "Grid-tied inverter 1")
        // Tapping the serial opens a dialog that offers the name and rated-power entries.
        tapWord(a.window.decorView, "INV0000000001")
        val d = ShadowDialog.getLatestDialog()
        // Each triple holds the word tapped, the input filled and the value typed; the word is
        // tapped once before typing and again 1.1 s later, so the click debounce lets the second
        // tap through.
        for ((icon, input, value) in listOf(Triple(R.string.设备名称, R.id.tv_device_name, "Roof inverter"),
                Triple(R.string.逆变器详情_额定功率, R.id.et_power, "15"))) {
            tapWord(d.window!!.decorView, a.getString(icon))
            d.findViewById<EditText>(input).setText(value)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
            tapWord(d.window!!.decorView, a.getString(icon))
        }
        // The 15 typed comes back as "15.0", so the wait checks the server's value together with
        // the new title.
        CloudTest.waitUntil { a.mCurrentData?.ratedPower == "15.0" && a.tbTitle!!.title.toString() == "Roof inverter" }
        assertEquals("15.0", a.mCurrentData?.ratedPower)
        assertEquals("Roof inverter", a.tbTitle!!.title.toString())
    }

    @Test
    fun powersTheInverterOff() {
        // Opens the detail directly by device id "1" and type "1".
        val a = detail("1", "1")
        assertEquals(View.VISIBLE, a.ivPower!!.visibility)
        tapWord(a.window.decorView, a.getString(R.string.开关机))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(android.R.string.ok))
        CloudTest.waitUntil { a.mCurrentVM.action.value?.action == "ACTION_SAVE_ON_OFF_POINT_SUCCESS" }
        // A freshly built detail loads again from the server, so an on/off status of "0" shows
        // that the power-off was stored.
        assertEquals("0", detail("1", "1").mCurrentData?.deviceRunningData?.onOffStatus)
    }
}
