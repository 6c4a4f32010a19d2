package com.zallavia.main.ui.homeagent

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.rowWords
import com.zallavia.main.shownColor
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.ui.homeagent.healthdiagnosis.HealthDiagnosisActivity
import com.zallavia.main.ui.homeagent.monitor.MonitorFragment
import com.zallavia.main.ui.homeagent.monitor.fragment.AlarmFragment
import com.zallavia.main.ui.homeagent.monitor.fragment.FocusonFragment
import com.zallavia.main.ui.homeagent.monitor.fragment.StationFragment
import com.zallavia.main.ui.homeagent.monitor.module.FocusOnVm
import com.zallavia.main.ui.homeagent.operation.OperationFragment
import com.zallavia.main.ui.homeagent.stationmanager.StationManagerActivity
import com.zallavia.main.ui.station.StationDetailActivity
import com.zallavia.stub.cloud.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The agent home's monitor and operation tabs and station management. */
class AgentHomeTest : AgentCloudTest() {

    private fun home(tab: Class<out Fragment>) =
        Robolectric.buildActivity(HomeAgentActivity::class.java, Intent().putExtra("fragmentClass", tab)).setup().get()

    private inline fun <reified F : Fragment> HomeAgentActivity.page(): F? {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<F>().firstOrNull { it.view != null }
    }

    /** The monitor tab on its page [index]: 0 stations, 1 alarms, 2 followed devices (a page loads when shown). */
    private fun monitor(index: Int): HomeAgentActivity {
        val a = home(MonitorFragment::class.java)
        waitFor { a.page<MonitorFragment>() != null }
        a.page<MonitorFragment>()!!.requireView().findViewById<ViewPager>(R.id.vp_agent_monitor).currentItem = index
        return a
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    fun monitorListsStationsAndOpensTheDetail() {
        val a = monitor(0)
        waitFor { (a.page<StationFragment>()?.stationAdapter?.data?.size ?: 0) == 3 }
        val f = a.page<StationFragment>()!!
        f.stationAdapter.getOnItemClickListener()!!.onItemClick(f.stationAdapter, f.requireView(), 0)
        assertEquals(StationDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // the area / company entry reads its word before a pick, and its tap opens the picker
        tapWord(f.requireView(), a.getString(R.string.筛选_区域))
        waitFor { f.companyDialog.isShowing }
        assertTrue(f.companyDialog.isShowing)
        // two rows' names in sight; the filter lists 全部 (picked) and the types, and Storage then 确定 lists only Lakeside Storage
        val rv = f.rvStationList!!
        waitFor { rv.getChildAt(0).findViewById<ImageView>(R.id.iv_station_icon).drawable != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rv.getChildAt(1)?.let { it.top + it.findViewById<View>(R.id.tv_item_station_name).bottom <= rv.height } == true)
        tapWord(f.requireView(), a.getString(R.string.filter))
        val types = f.filterDialog.adapter
        waitFor { types.data.size == 4 }
        assertEquals(listOf(a.getString(R.string.公共_全部), "PV", "Storage", "Micro-grid", true), types.data.map { it.name } + types.data[0].isSelected)
        val lists = CloudTest.record(f.mCurrentVM.stationInfos)
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, "Storage")
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.弹窗_确定))
        waitFor { f.stationAdapter.data.size == 1 }
        assertEquals(listOf("Lakeside Storage"), f.stationAdapter.data.map { it.stationName })
        // Storage, the type already picked, picked again keeps listing only Lakeside Storage
        waitFor { lists.size == 3 }
        types.getOnItemClickListener()!!.onItemClick(types, f.requireView(), 2)
        waitFor { lists.size == 4 }
        assertEquals(listOf("Lakeside Storage"), f.stationAdapter.data.map { it.stationName })
        // North → Eastside Installers shows that company's areas; an area picked and 确定 write
        // the path and list the company's stations in that area (Mill Lane holds none)
        val d = f.companyDialog
        tapWord(d.contentView!!, "North")
        tapWord(d.contentView!!, "Eastside Installers")
        waitFor { d.agentAdapter.data.isNotEmpty() }
        assertEquals(listOf("Lakeside", "Mill Lane"), d.agentAdapter.data.map { it.areaName })
        tapWord(d.contentView!!, "Mill Lane")
        tapWord(d.contentView!!, a.getString(R.string.弹窗_确定))
        waitFor { f.stationAdapter.data.isEmpty() }
        assertTrue(shownWord(f.requireView(), "North>Eastside Installers>Mill Lane") != null)
    }

    @Test
    fun monitorAlarmsShowTheCurrentAlarms() {
        val a = monitor(1)
        waitFor { (a.page<AlarmFragment>()?.adapter?.data?.size ?: 0) == 2 }
        assertEquals(listOf("E101", "B205"), a.page<AlarmFragment>()!!.adapter.data.map { it.eventCode })
        // each level's count and share read beside the level's word
        val root = a.page<AlarmFragment>()!!.requireView()
        val row = { word: Int -> rowWords(root, a.getString(word)) }
        waitFor { row(R.string.告警_提示)[1] == "1" }
        assertEquals(listOf(a.getString(R.string.告警_重要), "0", "0.0%"), row(R.string.告警_重要))
        assertEquals(listOf(a.getString(R.string.告警_次要), "1", "50.0%"), row(R.string.告警_次要))
        assertEquals(listOf(a.getString(R.string.告警_提示), "1", "50.0%"), row(R.string.告警_提示))
        // the filter lists the device whose SN is typed, then the station typed; each tap and 确定 narrow the alarms to it
        val f = a.page<AlarmFragment>()!!
        fun pick(field: EditText, list: View, typed: String, listed: String, code: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
            tapWord(root, a.getString(R.string.filter))
            field.setText(typed)
            tapWord(list, listed)
            tapWord(f.filterDialog.tvConfirm, a.getString(R.string.弹窗_确定))
            waitFor { f.adapter.data.map { it.eventCode } == listOf(code) }
            assertEquals(listOf(code), f.adapter.data.map { it.eventCode })
        }
        pick(f.filterDialog.etInverterName, f.filterDialog.rvInverterName, "INV0000000001", "INV0000000001", "E101")
        pick(f.filterDialog.etStationName, f.filterDialog.rvStationName, "Lake", "Lakeside Storage", "B205")
    }

    @Test
    fun followedDeviceIsListed() {
        FocusOnVm().collectDevice(ApplicationLifecycle.getInstance(), context, 1L, true)
        val a = monitor(2)
        waitFor { (a.page<FocusonFragment>()?.deviceAdapter?.data?.size ?: 0) == 1 }
        assertEquals(1, a.page<FocusonFragment>()!!.deviceAdapter.data.size)
    }

    @Test
    fun stationManagerListsTheStations() {
        val a = Robolectric.buildActivity(StationManagerActivity::class.java).setup().get()
        // the screen has loaded once its list and its count have come
        waitFor { a.stationAdapter.data.size == 3 && a.tvTotalCount.text == "3" }
        assertEquals(3, a.stationAdapter.data.size)
        assertEquals(listOf(a.getString(R.string.总数), "3"), rowWords(a.window.decorView, a.getString(R.string.总数)))
        a.etSearch.setText("no such station")
        waitFor { a.stationAdapter.data.isEmpty() && a.tvTotalCount.text == "0" }
        assertEquals(listOf("0", "0.0%", "0.0%", "0.0%", "0.0%"), listOf(a.tvTotalCount, a.tvNormalProgress, a.tvAbnormalProgress,
            a.tvOfflineProgress, a.tvNoDevicProgress).map { it.text.toString() })
        // the Search word searches, as its icon does
        val lists = CloudTest.record(a.mCurrentVM.stationInfos)
        val search = a.getString(R.string.search)
        tapWord(ArrayList<View>().also { a.window.decorView.findViewsWithText(it, search, View.FIND_VIEWS_WITH_TEXT) }.single(), search)
        waitFor { lists.size == 2 }
        assertEquals(listOf(0, 0), lists.map { it.size })
        // the filter's picked status shows picked, and a second tap shows it unpicked
        tapWord(a.window.decorView, a.getString(R.string.filter))
        val abnormal = tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.筛选_异常))
        assertNotEquals(shownColor(a.filterDialog.llNormal), shownColor(abnormal))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.筛选_异常))
        assertEquals(shownColor(a.filterDialog.llNormal), shownColor(abnormal))
        // the type list's PV then 确定 (the name cleared) lists only Hillside PV
        a.filterDialog.etStationName.setText("")
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, "PV")
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.弹窗_确定))
        waitFor { a.stationAdapter.data.size == 1 }
        assertEquals(listOf("Hillside PV"), a.stationAdapter.data.map { it.stationName })
        // an agent of another company tree neither lists nor counts these stations
        CloudTest.signIn(Store.DISTRIBUTOR, Store.DISTRIBUTOR_PASSWORD)
        val other = Robolectric.buildActivity(StationManagerActivity::class.java).setup().get()
        waitFor { other.mCurrentVM.stationInfos.value != null && other.tvTotalCount.text.isNotEmpty() }
        assertEquals(listOf(0, "0"), listOf(other.stationAdapter.data.size, other.tvTotalCount.text.toString()))
    }

    @Test
    fun operationOpensHealthDiagnosis() {
        val a = home(OperationFragment::class.java)
        waitFor { a.page<OperationFragment>() != null }
        a.page<OperationFragment>()!!.tvHealthDiagnosis!!.performClick()
        assertEquals(HealthDiagnosisActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
